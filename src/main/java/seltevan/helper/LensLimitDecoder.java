/*
 * Turns one encoded limits string into seven separate models for the focus, iris and zoom limits
 * and their units. The constructor registers a listener on the source model. Each change whose
 * source is a StringModel is parsed with a regular expression, and when the whole string matches,
 * every target model is set in turn.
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

public class LensLimitDecoder {

    /**
     * The defaults hold until the first matching string arrives; the constructor does not decode
     * the source's current value itself.
     */
    private final Model<Float> focusmin = (Model) new SimpleFloatModel(0f);
    private final Model<String> focusunit = (Model) new SimpleStringModel("ft");
    private final Model<Float> irismin = (Model) new SimpleFloatModel(0f);
    private final Model<String> irisunit = (Model) new SimpleStringModel("T");
    private final Model<Float> zoommin = (Model) new SimpleFloatModel(0f);
    private final Model<Float> zoommax = (Model) new SimpleFloatModel(0f);
    private final Model<String> zoomunit = (Model) new SimpleStringModel("mm");
    /**
     * Read-only view in a fixed order: focus min and unit, iris min and unit, zoom min, max and
     * unit.
     */
    private final List<Model> models;

    /**
     * Constructs a limit decoder listening to a limits string model.
     *
     * @param riglimits model holding the encoded lens limits
     */
    public LensLimitDecoder(Model<String> riglimits) {
        List<Model> tmp = new LinkedList<Model>();
        tmp.add(focusmin);
        tmp.add(focusunit);
        tmp.add(irismin);
        tmp.add(irisunit);
        tmp.add(zoommin);
        tmp.add(zoommax);
        tmp.add(zoomunit);
        models = Collections.unmodifiableList(tmp);

        // The decoder field is declared below, but instance initializers run before this body, so
        // it is already set here.
        riglimits.addListener(decoder);
    }
    /**
     * Matches an unsigned decimal: digits with an optional point and fraction, such as 2.8 or 5.;
     * signs and exponents do not match.
     */
    private static final String regexfloat = "(\\d+\\.?\\d*)";
    /**
     * For example, 'F(1.5)[ft] I(2.8)[T] Z(10,100)[mm]' gives groups 1.5, ft, 2.8, T, 10, 100 and
     * mm; anything may follow the last bracket.
     */
    private static final String regriglimits = "F\\(" + regexfloat + "\\)\\[(.+)\\] I\\(" + regexfloat + "\\)\\[(.+)\\] Z\\(" + regexfloat + "," + regexfloat + "\\)\\[(.+)\\].*";
    private void decode(String val) {
        Matcher m = Pattern.compile(regriglimits).matcher(val);
        // matches() requires the whole string to fit; otherwise no model changes.
        if (m.matches()) {
            try {
                // decode the rig limits
                Float fminVal = Float.valueOf(m.group(1));
                String funitVal = m.group(2);
                Float iminVal = Float.valueOf(m.group(3));
                String iunitVal = m.group(4);
                Float zminVal = Float.valueOf(m.group(5));
                Float zmaxVal = Float.valueOf(m.group(6));
                String zunitVal = m.group(7);

                // Set model values
                focusmin.setValue(fminVal);
                focusunit.setValue(funitVal);

                irismin.setValue(iminVal);
                irisunit.setValue(iunitVal);

                zoommin.setValue(zminVal);
                zoommax.setValue(zmaxVal);
                zoomunit.setValue(zunitVal);
            } catch (NumberFormatException ex) {
                // malformed limits leave the previous values in place
            }
        }
    }

    private final ModelListener decoder = new ModelListener() {
        String format = "A\\(()";

        @Override
        public final void valueChanged(Model source, boolean updated) {
            // Values from sources that are not a StringModel are ignored.
            if (source instanceof StringModel) {
                StringModel model = (StringModel) source;
                decode((String) model.getValue());
            }
        }
    };

    public Collection getModels() {
        return models;
    }

    public Model<Float> getFocusmin() {
        return focusmin;
    }

    public Model<String> getFocusunit() {
        return focusunit;
    }

    public Model<Float> getIrismin() {
        return irismin;
    }

    public Model<String> getIrisunit() {
        return irisunit;
    }

    public Model<Float> getZoommax() {
        return zoommax;
    }

    public Model<Float> getZoommin() {
        return zoommin;
    }

    public Model<String> getZoomunit() {
        return zoomunit;
    }
}
