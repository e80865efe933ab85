/*
 * Presents lens indices 0 to numlenses-1 as a list whose labels start as "Lens i" and are replaced
 * by names decoded from a string model. Whenever that model changes, its value is split on "##",
 * and only if the piece count equals the lens count does each piece become the label of the
 * matching index.
 */
package seltevan.helper;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.StringModel;
import com.j3d.model.simple.SimpleListModel;

public class LensNamesDecoder extends SimpleListModel<Integer,String>
{
    private static Integer[] createValues(int num)
    {
        Integer[] values=new Integer[num];
        for(int i=0;i<num;i++)
            values[i]=i;
        return values;
    }

    private static String[] createListValues(int num)
    {
        String[] values=new String[num];
        for(int i=0;i<num;i++)
            values[i]="Lens "+i;
        return values;
    }

    public LensNamesDecoder(Model<Integer> lensidx, Model<String> lensnames, int numlenses)
    {
        super(lensidx,createValues(numlenses),createListValues(numlenses));
        lensnames.addListener(decoder);
    }

    private void decode(String val)
    {
        String[] lenses=val.split("##");
        // A count mismatch leaves every label as it was; split drops trailing empty pieces, so
        // "a##b##" yields two parts, not three.
        if (lenses.length==listValues.length)
        {
            for(int i=0;i<lenses.length;i++)
                listValues[i]=lenses[i];
            notifyListListeners();
        }
    }

    private final ModelListener decoder=new ModelListener<String>()
    {
        @Override
        public void valueChanged(Model<String> source, boolean updated)
        {
            if (source instanceof StringModel)
            {
                StringModel<String> model = (StringModel) source;
                decode(model.getValue());
            }
        }

    };


}
