package tsx.gui.spcconfig;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import tsx.control.TsxInfoCollection;

/**
 * Base for config pages that watch tsxInfo; any Observable notification re-renders the page
 * through updateParameterPage.
 */
public abstract class AbstractConfigPanel extends JPanel implements Observer {
    private TsxInfoCollection tsxInfo;

    /**
     * <p>update must be triggered by swing thread. use following code:
     * <code>
     *   javax.swing.SwingUtilities.invokeLater(new Runnable() {
     *       public void run() {
     *           updateParameterPage();
     *       }
     *   });
     * </code>
     * </p>
     */
    protected abstract void updateParameterPage();

    /**
     * <p>
     * implemented by subclasses, to enable page after loadParameters from device.</p>
     */
    protected abstract void fillParameterPage();

    /**
     * <p>
     * Gets the tsxInfo.</p>
     *
     * @return The tsxInfo.
     */
    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * <p>
     * Sets the tsxInfo.</p>
     *
     * @param tsxInfo The tsxInfo, to be set.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // Setting the same instance again does nothing, so observers are never registered twice.
        if (tsxInfo == this.tsxInfo) {
            return;
        }
        // Subclasses see the old tsxInfo in removeObservers and the new one in addObservers; both
        // may be null.
        removeObservers();
        this.tsxInfo = tsxInfo;
        addObservers();
    }

    protected abstract void removeObservers();

    protected abstract void addObservers();

    private Runnable onShow = new Runnable() {
        @Override
        public void run() {
            updateParameterPage();
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        updateParameterPage();
    }
}
