package tsx.intelleCal.gui.helpers;

import com.j3d.gui.components.RailControlColored;

import java.util.List;

/**
 * A companion interface to classes that use {@link com.j3d.gui.components.RailControlColored} instances.
 */
public interface RailControlColoredUser
{
    /**
     * Looks up a rail control by its name.
     */
    public abstract RailControlColored getRailControlByName( String name );
    
    public abstract List<RailControlColored> getRailControls();
}
