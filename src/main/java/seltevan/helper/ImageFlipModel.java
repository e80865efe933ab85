/*
 * Presents a string model as four choices, pairing codes N, X, Y, B with labels Normal, Flip X,
 * Flip Y, Rotate.
 */
package seltevan.helper;

import com.j3d.model.Model;
import com.j3d.model.simple.SimpleListModel;

public class ImageFlipModel extends SimpleListModel<String, String> {

    public ImageFlipModel(Model<String> baseModel) {
        super(baseModel,
                new String[]{"N", "X", "Y", "B"},
                new String[]{"Normal", "Flip X", "Flip Y", "Rotate"});
    }
}
