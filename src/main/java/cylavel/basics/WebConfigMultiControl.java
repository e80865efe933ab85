package cylavel.basics;

import java.awt.Component;
import java.util.Collection;

/**
 *
 * MultiControls are controls build up of two or more
 * WebConfigControls that are seen as one control
 *
 */
public interface WebConfigMultiControl {
    /** Get the number of WebConfigcontrols in this control */
    public int getControlCount();

    /** get a single WebConfigControl */
    public WebConfigControl getControl(int at);

    /** get all WebConfigControls */
    public Collection<WebConfigControl> getControls();

    /** @return the number of components of this multi-control */
    public int getComponentCount();

    /** @return a component of this multi-control */
    public Component getComponent(int at);
}
