/*
 * A TabbedButton bound to a SipInfo. Setting the info shows its descriptor's IP text as the label
 * and tooltip, copies its rig info, and links the info back to this button. Equality and the hash
 * follow the SipInfo, and the button can also be compared directly with a SipInfo. An optional
 * DeselectableButtonGroup registers the button in setBtnGroup and unregisters it in quit.
 */
package tsx.calibrationTweaker.gui.components;

import tsx.calibrationTweaker.data.SipInfo;
import tsx.calibrationTweaker.data.utils.DeselectableButtonGroup;

/**
 * Button extending {@link TabbedButton} with a
 * {@link SipInfo} object reference.
 */
public class SipTabbedButton extends TabbedButton implements Comparable<SipInfo> {

    private SipInfo sipInfo = null;
    private DeselectableButtonGroup<SipTabbedButton> btnGroup;

    /**
     * A null SipInfo leaves the current text, tooltip and rig info unchanged.
     */
    private void applySipInfo() {
        if (sipInfo == null) {
            return;
        }
        super.setText(sipInfo.getDescriptor().getIPString());
        super.setToolTipText(sipInfo.getDescriptor().getIPString());
        setRigInfo(sipInfo.getRigInfo());
        // Back-reference so that code holding the SipInfo can reach the button showing it.
        sipInfo.setSipTabbedBtn(this);
    }

    @Override
    public int compareTo(SipInfo o) {
        if (o != null) {
            return o.compareTo(sipInfo.getDescriptor());
        }
        return -1;
    }

    @Override
    public String toString() {
        if (sipInfo != null) {
            return sipInfo.toString();
        }
        return "unknown Sip";
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof SipTabbedButton) {
                SipInfo tmp = ((SipTabbedButton) o).getSipInfo();
                if ((tmp != null) && (getSipInfo() != null)) {
                    return tmp.equals(getSipInfo());
                } else {
                    return super.equals(o);
                }
            } else if (o instanceof SipInfo) {
                return ((SipInfo) o).equals(getSipInfo());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Depends only on sipInfo, matching equals; with no SipInfo the result is 23 * 5 = 115.
        int hash = 5;
        hash = 23 * hash + (this.sipInfo != null ? this.sipInfo.hashCode() : 0);
        return hash;
    }

    /**
     * @return the sipInfo
     */
    public SipInfo getSipInfo() {
        return sipInfo;
    }

    /**
     * @param sipInfo the sipInfo to set
     */
    public void setSipInfo(SipInfo sipInfo) {
        this.sipInfo = sipInfo;
        // The label, tooltip, rig info and back-link are refreshed at once from the new SipInfo.
        applySipInfo();
    }

    @Override
    public void quit() {
        // After the superclass shutdown, the button leaves its group so the group no longer tracks
        // it.
        super.quit();
        if (btnGroup != null) {
            btnGroup.unregisterBtn(this);
        }
    }

    /**
     * @param btnGroup the ButtonGroup to set
     */
    public void setBtnGroup(DeselectableButtonGroup<SipTabbedButton> btnGroup) {
        // Registers with the new group; any earlier group is not unregistered here.
        this.btnGroup = btnGroup;
        if (btnGroup != null) {
            btnGroup.registerBtn(this);
        }
    }

    /**
     * @return the ButtonGroup
     */
    public DeselectableButtonGroup<SipTabbedButton> getBtnGroup() {
        return btnGroup;
    }
}
