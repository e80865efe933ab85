package tsx.gui.app;

import com.j3d.comm.defs.RigVersionEnum;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import tsx.control.TsxInfoCollection;
import tsx.gui.tabpanels.PrestonOffsetPanel;
import tsx.gui.tabpanels.PrestonPrepPanel;
import tsx.gui.tabpanels.PrestonShootPanel;

/**
 * This panel encompasses tabs for different functionality.
 */
@SuppressWarnings("serial")
public class PrestonControlPanel extends JPanel {

  // Constants:
  private static final String DEFAULT_RIG = RigVersionEnum.TS2N.getName();
  private static final String DEFAULT_LENS = "unknown";
  private static final int DEFAULT_PORT = 2243;
  private static final int DEFAULT_VELOCITY = 50;

  // Constants:
  private static final int IDX_SHOOT = 0;
  private static final int IDX_PREP = 1;

  // Member variables:
  private TsxInfoCollection tsxInfo;

  private JTabbedPane tabPane;
  private PrestonShootPanel prestonShootPanel;
  private PrestonPrepPanel prestonPrepPanel;
  private PrestonOffsetPanel prestonOffsetPanel;
  private PrestonStatusPanel prestonStatusPanel;

  /**
   * With no argument the panel starts without a collection; one can be supplied later through
   * setTsxInfo.
   */
  public PrestonControlPanel() {
    initComponents();
    initObjects(null);
  }

  public PrestonControlPanel(TsxInfoCollection tsxInfo) {
    initComponents();
    initObjects(tsxInfo);
  }

  public PrestonControlPanel(String target) {
    initComponents();
    // The default rig and lens are used for a target-only panel; the port is not stored anywhere.
    initObjects(target, DEFAULT_RIG, DEFAULT_LENS);
  }

  public PrestonControlPanel(String target, int port) {
    initComponents();
    // The port argument is ignored, so this behaves exactly like the target-only constructor.
    initObjects(target, DEFAULT_RIG, DEFAULT_LENS);
  }

  public PrestonControlPanel(String target, int port, String rig,
      String lens) {
    initComponents();
    initObjects(target, rig, lens);
  }

  /**
   * Returns member variable tsxInfo.
   */
  public TsxInfoCollection getTsxInfo() {
    return tsxInfo;
  }

  public void setTsxInfo(TsxInfoCollection tsxInfo) {
    // A null argument throws here; setting an equal collection keeps the old instance and leaves
    // the sub panels untouched.
    if (tsxInfo.equals(this.tsxInfo)) {
      return;
    }
    // The tab panels and status panel are rewired to the new collection.
    initObjects(tsxInfo);
  }

  ///////////////
  // Functions //
  ///////////////

  /**
   * Builds the Shoot, Prep and Offset tabs.
   * Status bar is on the bottom of the panel.
   */
  private void initComponents() {
    prestonShootPanel = new PrestonShootPanel();
    prestonPrepPanel = new PrestonPrepPanel();
    prestonOffsetPanel = new PrestonOffsetPanel();
    prestonStatusPanel = new PrestonStatusPanel();

    setLayout(new BorderLayout());
    tabPane = new JTabbedPane();
    tabPane.add("Shoot", prestonShootPanel);
    tabPane.add("Prep", prestonPrepPanel);
    tabPane.add("Offset", prestonOffsetPanel);

    add(tabPane);
    add(prestonStatusPanel, BorderLayout.SOUTH);
  }

  /**
   * Instantiates objects in the correct order, must be called after
   * initComponents(),
   * when parameters are filled in.
   */
  private void initObjects(String target, String rig, String lens) {
    // The last two collection arguments are always null here.
    initObjects(new TsxInfoCollection(target, rig, lens, null, null));
  }

  /**
   * Instantiates objects in the correct order, must be called after
   * initComponents(),
   * when parameters are filled in.
   */
  private void initObjects(TsxInfoCollection tsxInfo) {
    this.tsxInfo = tsxInfo;
    // Without a collection the tab and status panels stay unwired until setTsxInfo.
    if (this.tsxInfo == null) {
      return;
    }

    // The status panel must already exist, so initComponents has to run before this.
    this.tsxInfo.setDefaultProgressBar(prestonStatusPanel.getProgressBar());

    prestonShootPanel.setTsxInfo(this.tsxInfo);
    prestonPrepPanel.setTsxInfo(this.tsxInfo);
    prestonOffsetPanel.setTsxInfo(this.tsxInfo);
    prestonStatusPanel.setTsxInfo(this.tsxInfo);
  }

  /**
   * The collection is released first; the shoot panel is then quit only if that call returned
   * normally.
   */
  public void quit() {
    try {
      tsxInfo.quit();
      prestonShootPanel.quit();
    }
    catch (Throwable ex) {
    }
    finally {
      tsxInfo = null;
    }
  }
}
