/*
 * Keeps the activations from one loaded file and splits them into pairs that can be applied to a
 * currently known device and keys that match no device. loadFile fills the list and calls
 * updateApplicable, which asks the BettyBrowser for its TeeBeeTwoDeviceDescriptor entries and
 * tests every activation against every device. updateApplicable can be called again on its own to
 * rebuild both lists.
 */
package com.j3d.activation;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivationManager
{
    private final List<Activation> activations;
    private final BettyBrowser bb;
    private final List<ApplicableActivation> applicableActivations;
    private final List<Activation> inapplicableActivations;
    private File loadedFile;
    
    public ActivationManager ( final BettyBrowser bb )
    {
        this.loadedFile = null;
        this.bb = bb;
        this.activations = new LinkedList<Activation>();
        this.applicableActivations = new LinkedList<ApplicableActivation>();
        this.inapplicableActivations = new LinkedList<Activation>();
    }
    
    public boolean loadFile ( final File file )
    {
        // Everything is reset first, so after a failed load all lists are empty and getLoadedFile
        // returns null.
        this.loadedFile = null;
        this.activations.clear();
        this.applicableActivations.clear();
        this.inapplicableActivations.clear();
        
        final ActivationFile activation = new ActivationFile(file);
        final boolean result = activation.loadFromXML();
        if(result)
        {
            this.activations.addAll(activation.getActivations());
            this.updateApplicable();
            this.loadedFile = file;
        }
        return result;
    }
    
    public void updateApplicable ()
    {
        final List<TeeBeeTwoDeviceDescriptor> devices = bb.getDevices(TeeBeeTwoDeviceDescriptor.class);
        this.applicableActivations.clear();
        this.inapplicableActivations.clear();
        // Every activation starts as inapplicable and is removed once a device accepts it; an
        // activation that matches several devices yields one pair per device.
        this.inapplicableActivations.addAll(activations);
        for(final TeeBeeTwoDeviceDescriptor device : devices)
        {
            for(final Activation activation : activations)
            {
                // create can set the applied flag as a side effect, so this pass can change the
                // activations themselves.
                final ApplicableActivation applic = ApplicableActivation.create(device, activation);
                if(applic != null)
                {
                    this.applicableActivations.add(applic);
                    this.inapplicableActivations.remove(activation);
                }
            }
        }
    }
    
    public List<Activation> getActivations()
    {
        return Collections.<Activation>unmodifiableList(this.activations);
    }
    
    public List<ApplicableActivation> getApplicableActivations ()
    {
        return Collections.<ApplicableActivation>unmodifiableList(this.applicableActivations);
    }
    
    public List<Activation> getInapplicableActivations()
    {
        return Collections.<Activation>unmodifiableList(this.inapplicableActivations);
    }

    public File getLoadedFile()
    {
        return loadedFile;
    }

    public int getNumActivations ()
    {
        return this.activations.size();
    }
    
    public int getNumApplicable ()
    {
        // Counts device and key pairs, so one key may be counted more than once.
        return this.applicableActivations.size();
    }
}
