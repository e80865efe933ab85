/*
 * Shows one tab per MRCU-related parameter map of the device chain. There are three fixed maps
 * (demux parameters, demux status, T3d) plus a parameter map and a status map for each of four MDR
 * units, eleven tabs in all. Each tab holds the editor the map creates and a Refresh button that
 * downloads that map from the device. addObservers registers the panel on every map, builds the
 * tabs and fills the editors. removeObservers unregisters, drops all tabs and starts a new empty
 * editor map, so a later addObservers builds the page again from scratch.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.AsyncParameterDownloader;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.AbstractFieldMapEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import tsx.control.TsxInfoCollection;
import tsx.paramaccess.RigCtlDeviceChain;

public class Mrcu7000ConfigPanel extends AbstractConfigPanel {

    /**
     * Maps each shown field map to its editor; updateParameterPage walks these values, and the map
     * is empty until tabs are created.
     */
    private Map<AbstractFieldMap, AbstractFieldMapEditor> editors;
    private JTabbedPane tabPane;

    /**
     * Creates new Mrcu7000ConfigPanel
     */
    public Mrcu7000ConfigPanel() {
        initComponents();
        // Creating the empty editor map here lets updateParameterPage run before any tab exists
        // without a null map.
        initTableModels();
    }

    private void initComponents() {
        tabPane = new JTabbedPane();

        setLayout(new BorderLayout());
        add(tabPane, BorderLayout.CENTER);
    }

    @Override
    protected void updateParameterPage() {
        // With no device info there are no tabs to refresh.
        if (getTsxInfo() == null) {
            return;
        }

        // Every editor re-reads its field map; with no tabs built this loop does nothing.
        for (AbstractFieldMapEditor ed : editors.values()) {
            ed.update();
        }
    }

    @Override
    protected void fillParameterPage() {
    }

    private void initTableModels() {
        editors = new HashMap<>();
    }

    private void createTab(final DaisyFieldMap map, String name) {
        // The editor comes from the map itself and is stored under it, so refreshing the page
        // reaches every tab.
        AbstractFieldMapEditor ed = map.createEditor();
        editors.put(map, ed);
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getTsxInfo() is read at click time, so the download uses the packet manager
                // current at that moment.
                AsyncParameterDownloader download = new AsyncParameterDownloader(getTsxInfo().getPacketManager(),
                        map);
                // Failed downloads are only logged at SEVERE, and the editor keeps its old
                // contents.
                try {
                    download.download();
                } catch (IllegalStateException ex) {
                    Logger.getLogger(Mrcu7000ConfigPanel.class.getName()).log(Level.SEVERE, null, ex);
                } catch (VerifyError ex) {
                    Logger.getLogger(Mrcu7000ConfigPanel.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(Mrcu7000ConfigPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(ed, BorderLayout.CENTER);
        panel.add(refresh, BorderLayout.SOUTH);

        tabPane.add(panel, name);
    }

    /**
     * Returns early with no device info; otherwise adds the three fixed tabs, then a parameter tab
     * and a status tab for each MDR, labelled 1 to 4 from indices 0 to 3.
     */
    private void createTabs() {
        if (getTsxInfo() == null) {
            return;
        }

        RigCtlDeviceChain chain = getTsxInfo().getSpc7kChain();

        createTab(chain.getDemuxParams(), "Demux Params");
        createTab(chain.getDemuxStatus(), "Demux Status");
        createTab(chain.getMrcuTechnica3dMotorParams(), "T3d");

        // The four MDR indices must match the loops in addObservers and removeObservers so that
        // each shown map is observed.
        for (int i = 0; i < 4; i++) {
            createTab(chain.getMdrMotorParams(i), "Mdr " + (i + 1) + " Params");
            createTab(chain.getMdrMotorStatus(i), "Mdr " + (i + 1) + " Status");
        }
    }

    @Override
    protected void removeObservers() {
        TsxInfoCollection info = getTsxInfo();
        if (info != null) {
            // Unregisters from the same eleven maps that addObservers registers on.
            info.getSpc7kChain().getDemuxParams().deleteObserver(this);
            info.getSpc7kChain().getDemuxStatus().deleteObserver(this);
            info.getSpc7kChain().getMrcuTechnica3dMotorParams().deleteObserver(this);
            for (int i = 0; i < 4; i++) {
                info.getSpc7kChain().getMdrMotorParams(i).deleteObserver(this);
                info.getSpc7kChain().getMdrMotorStatus(i).deleteObserver(this);
            }
            // Clearing the tabs and replacing the editor map lets the next addObservers rebuild
            // them for a possibly different chain.
            tabPane.removeAll();
            initTableModels();
        }
    }

    @Override
    protected void addObservers() {
        TsxInfoCollection info = getTsxInfo();

        if (info != null) {
            info.getSpc7kChain().getDemuxParams().addObserver(this);
            info.getSpc7kChain().getDemuxStatus().addObserver(this);
            info.getSpc7kChain().getMrcuTechnica3dMotorParams().addObserver(this);
            for (int i = 0; i < 4; i++) {
                info.getSpc7kChain().getMdrMotorParams(i).addObserver(this);
                info.getSpc7kChain().getMdrMotorStatus(i).addObserver(this);
            }
            // Tabs are built after the observers are registered, then every editor is filled once.
            createTabs();
            updateParameterPage();
        }
    }
}
