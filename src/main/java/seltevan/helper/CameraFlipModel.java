/*
 * Pairs the stored codes "N" and "B" with the labels Normal and Inverted, index for index.
 */
package seltevan.helper;

import com.j3d.model.Model;
import com.j3d.model.simple.SimpleListModel;

public class CameraFlipModel extends SimpleListModel<String, String> {

    public CameraFlipModel(Model<String> baseModel) {
        super(baseModel,
                new String[]{"N", "B"},
                new String[]{"Normal", "Inverted"});
                

    }
}
