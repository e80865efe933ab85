/*
 * Panel contract: load state from a WindowStatusStorage and save to a file name, both returning
 * ErrorDefinition lists.
 */
package zennotra.tb2basics;

import RenleVel.Interfaces.ErrorDefinition;

import java.io.File;
import java.util.List;

public interface WindowStatusStoragePanel {

   public List<ErrorDefinition> load(WindowStatusStorage wss);

   public List<ErrorDefinition> save(String fileName);

   public void setChooserDir(File dir);

   public void quit();
}
