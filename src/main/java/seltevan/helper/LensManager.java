/*
 * Keeps one lens parameter block, the selection models for a template lens and a target lens, and
 * the name arrays behind their two list models. The download worker loads the page of the selected
 * template lens into lensData. The upload worker writes the target name into the target page and
 * sends it. Both workers then re-read every lens name and refresh the lists. Both workers lock the
 * manager instance, so their steps on the shared lensData and name arrays do not interleave, and
 * every field model from getLensModel views that same lensData, showing whichever page was last
 * loaded or written.
 */
package seltevan.helper;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMapModel;
import com.j3d.comm.paramaccess.spc7k.LensNameDownloader;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.model.IntModel;
import com.j3d.model.ListModel;
import com.j3d.model.Model;
import com.j3d.model.StringModel;
import com.j3d.model.simple.SimpleIntModel;
import com.j3d.model.simple.SimpleListModel;
import com.j3d.model.simple.SimpleStringModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

public class LensManager
{
    private final Spc7000LensInfo lensData;
    private final PacketManager packetManager;
    private final SimpleIntModel templateNumber;
    private final SimpleIntModel targetNumber;
    private final String[] templateNames;
    private final String[] targetNames;
    private final SimpleListModel<Integer, String> templateList;
    private final SimpleListModel<Integer, String> targetList;
    private final SimpleStringModel targetName;
    /**
     * Cache of field models keyed by field name, filled lazily by getLensModel.
     */
    private final Map<String, DaisyFieldMapModel> lensDataModels = new HashMap<String, DaisyFieldMapModel>();

    public LensManager(PacketManager packetManager, int numLenses)
    {
        this.packetManager = packetManager;
        this.lensData = new Spc7000LensInfo(0);
        this.templateNumber = new SimpleIntModel(0);
        // Starts at -1, the value tied to the blank first target entry, so no target is selected
        // until one is picked.
        this.targetNumber = new SimpleIntModel(-1);
        this.templateNames = new String[numLenses];
        // One slot longer than templateNames because index 0 holds the blank entry, so lens i sits
        // at target index i+1; for numLenses 2, targetNames is [" ", "Lens 0", "Lens 1"] and
        // targetIndices is [-1, 0, 1].
        this.targetNames = new String[numLenses + 1];

        Integer[] templateIndices = new Integer[numLenses];
        Integer[] targetIndices = new Integer[numLenses + 1];

        targetNames[0] = " ";
        targetIndices[0] = -1;
        for (int i = 0; i < numLenses; i++)
        {
            templateNames[i] = "Lens " + i;
            targetNames[i + 1] = "Lens " + i;
            templateIndices[i] = i;
            targetIndices[i + 1] = i;
        }

        this.templateList = new SimpleListModel<Integer, String>((Model<Integer>) templateNumber, templateIndices, templateNames);
        this.targetList = new SimpleListModel<Integer, String>((Model<Integer>) targetNumber, targetIndices, targetNames);

        this.targetName = new SimpleStringModel("");
    }


    public Spc7000LensInfo getLensData()
    {
        return lensData;
    }

    public String[] getLensNames()
    {
        return templateNames;
    }

    public ListModel<Integer, String> getTargetList()
    {
        return targetList;
    }

    public IntModel getTargetNumber()
    {
        return targetNumber;
    }

    public ListModel<Integer, String> getTemplateList()
    {
        return templateList;
    }

    public IntModel getTemplateNumber()
    {
        return templateNumber;
    }

    public StringModel getTargetName()
    {
        return targetName;
    }

    public SwingWorker createDownload()
    {
        return new SwingWorker<Void, Void>()
        {
            @Override
            protected Void doInBackground() throws Exception
            {
                // Holding the manager's lock keeps an upload from switching lensData's page in the
                // middle of a download.
                synchronized (LensManager.this)
                {
                    setProgress(0);
                    int page = Spc7000LensInfo.getLensPage(templateNumber.getValue());
                    lensData.setPage(page);
                    lensData.downloadVia(packetManager);

                    // Progress is 0 before the parameter transfer, 50 after it and 100 once the
                    // names are refreshed.
                    setProgress(50);
                    downloadLensNames();

                    setProgress(100);
                }
                return null;
            }
        };
    }

    public SwingWorker createUpload()
    {
        return new SwingWorker<Void, Void>()
        {
            @Override
            protected Void doInBackground() throws Exception
            {
                synchronized (LensManager.this)
                {
                    setProgress(0);

                    int page = Spc7000LensInfo.getLensPage(targetNumber.getValue());
                    lensData.setPage(page);
                    // The same target name goes into both the short-name and long-name fields
                    // before the whole block is uploaded.
                    lensData.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, targetName.getValue());
                    lensData.setStringValue(Spc7000LensInfo.Fields.LENSNAME, targetName.getValue());
                    lensData.uploadVia(packetManager);

                    setProgress(50);
                    // Names are re-read after the upload so the lists show the name just written.
                    downloadLensNames();

                    setProgress(100);
                } //sync
                return null;
            }
        };
    }

    private void downloadLensNames() throws Exception
    {
        // Arrays.asList gives a fixed-size list backed by templateNames, so any element set on it
        // lands directly in that array.
        List<String> names=Arrays.asList(templateNames);
        LensNameDownloader lnd=new LensNameDownloader(packetManager,names,DaisyAddress.motorControlSPCAddress());
        lnd.download();
        applyLensNames(names);
    }

    public void applyLensNames(List<String> names)
    {
        // names must hold at least templateNames.length entries or List.get throws; entry i goes
        // to templateNames[i] and, prefixed, to targetNames[i+1], so i=2 with "Wide" gives "Lens
        // 2: Wide".
        for(int i=0;i<this.templateNames.length;i++)
        {
            templateNames[i]=names.get(i);
            targetNames[i+1]="Lens "+i+": "+names.get(i);
        }

        // The arrays are changed in place, so both list models' listeners are told explicitly to
        // refresh.
        targetList.notifyListListeners();
        templateList.notifyListListeners();
    }

    public Model getLensModel(String name)
    {
        // Repeated calls with the same name return the same instance; a new name creates a model
        // over lensData and keeps it.
        DaisyFieldMapModel model=lensDataModels.get(name);
        if (model==null)
        {
            model=DaisyFieldMapModel.create(lensData, name, true);
            lensDataModels.put(name, model);
        }
        return model;
    }

}
