/*
 * Parses a rig limits string into five models: iaxmin, iaxmax and iaxunit, plus cvdmin and
 * cvdunit. Each change of the source string model is matched against one pattern. On a full match
 * all five models are set; otherwise none is touched, so they keep their defaults of 0, "in" and
 * "ft" until a valid string arrives.
 */
package seltevan.helper;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.StringModel;
import com.j3d.model.simple.SimpleFloatModel;
import com.j3d.model.simple.SimpleStringModel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RigLimitDecoder
{
    private final Model<Float> iaxmin=new SimpleFloatModel(0.0f);
    private final Model<Float> iaxmax=new SimpleFloatModel(0.0f);
    private final Model<String> iaxunit=new SimpleStringModel("in");
    private final Model<Float> cvdmin=new SimpleFloatModel(0.0f);
    private final Model<String> cvdunit=new SimpleStringModel("ft");

    /**
     * Read-only list of the five models in fixed order, handed out by getModels.
     */
    private final List<Model> models;


    public RigLimitDecoder(Model<String> riglimits)
    {
        List<Model> tmp=new LinkedList<Model>();
        tmp.add(iaxmin);
        tmp.add(iaxmax);
        tmp.add(iaxunit);
        tmp.add(cvdmin);
        tmp.add(cvdunit);
        models=Collections.unmodifiableList(tmp);
        riglimits.addListener(decoder);
    }


    /**
     * Unsigned digits with an optional point, so "12", "1." and "1.5" match but "-1" and ".5" do
     * not.
     */
    private final static String regexfloat="(\\d+\\.?\\d*)";
    // this is of the form "A(minIA,maxIA)[unit-IA] C(minCVD)[unit-CVD]"
    private final static String regriglimits="A\\("+regexfloat+","+regexfloat+"\\)\\[(.+)\\] C\\("+regexfloat+"\\)\\[(.+)\\].*";

    private void decode(String val)
    {
        Matcher m=Pattern.compile(regriglimits).matcher(val);
        // matches() requires the whole string to fit, and the trailing .* lets extra text follow;
        // "A(1.5,3)[in] C(10)[ft]" yields 1.5, 3, "in", 10 and "ft".
        if (m.matches())
        {
            try
            {
                // All values are parsed before any model is set, so a parse failure leaves all
                // five models unchanged.
                Float iaxminVal=Float.valueOf(m.group(1));
                Float iaxmaxVal=Float.valueOf(m.group(2));
                String iaxunitVal=m.group(3);
                Float cvdminVal=Float.valueOf(m.group(4));
                String cvdunitVal=m.group(5);
                iaxmin.setValue(iaxminVal);
                iaxmax.setValue(iaxmaxVal);
                iaxunit.setValue(iaxunitVal);
                cvdmin.setValue(cvdminVal);
                cvdunit.setValue(cvdunitVal);
            } //try
            catch (NumberFormatException ex) {} // don't set on invalid value
        } // matches
    } // decode(String)

    private final ModelListener decoder=new ModelListener<String>()
    {
        String format="A\\(()";
        
        @Override
        public final void valueChanged(Model<String> source, boolean updated)
        {
            // Values from a source that is not a StringModel are ignored.
            if (source instanceof StringModel)
            {
                StringModel<String> model = (StringModel) source;
                decode(model.getValue());
            }
        }

    };

    public Collection getModels()
    {
        return models;
    }

    public Model<Float> getCvdmin()
    {
        return cvdmin;
    }

    public Model<String> getCvdunit()
    {
        return cvdunit;
    }

    public Model<Float> getIaxmax()
    {
        return iaxmax;
    }

    public Model<Float> getIaxmin()
    {
        return iaxmin;
    }

    public Model<String> getIaxunit()
    {
        return iaxunit;
    }
}
