/*
 * Fills a combo box model with the installed MIDI devices, filtered by direction.
 */
package com.galvofen.midirules.swing;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.swing.DefaultComboBoxModel;

public class MidiComboBoxModel extends DefaultComboBoxModel
{

    /**
     * Create a model that contains all available MIDI devices.
     * @param includeInput If true, include input devices
     * @param includeoutput If true, include output devices
     */
    public MidiComboBoxModel(
            boolean includeInput,
            boolean includeoutput)
    {
        // Each device is opened as an object once; sequencers and synthesizers are skipped.
        MidiDevice.Info[] inInfo = MidiSystem.getMidiDeviceInfo();
        for(int i=0; i<inInfo.length; ++i) 
        {
            MidiDevice.Info deviceInfo = inInfo[i];

            try
            {
                MidiDevice device = MidiSystem.getMidiDevice(deviceInfo);

                // Exclude the synthesizers and sequencers.
                if(device instanceof Sequencer) continue;
                if(device instanceof Synthesizer) continue;
                
                // A device counts as an input when it has transmitters; -1 means no limit in
                // javax.sound.midi.
                if(includeInput && (device.getMaxTransmitters() == -1 || device.getMaxTransmitters() > 0) ) 
                {
                    addElement(device);
                }
                
                // When both flags are true, a device that both transmits and receives is added
                // twice.
                if(includeoutput && (device.getMaxReceivers() == -1 || device.getMaxReceivers() > 0) ) 
                {
                    addElement(device);
                }
                
            } catch (MidiUnavailableException ex) {
                // A device that cannot be obtained is reported on standard error and left out.
                ex.printStackTrace();
            }
        }
    }
}
