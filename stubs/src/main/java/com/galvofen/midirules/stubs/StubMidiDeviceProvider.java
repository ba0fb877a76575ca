/*
 * Stand-in for MIDI ports, which this machine has none of: offers "Stub MIDI In", which reads
 * standard input, and "Stub MIDI Out", which prints to standard output. See README.md.
 */
package com.galvofen.midirules.stubs;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StubMidiDeviceProvider extends MidiDeviceProvider {
    /** The same objects for the same info every time, as real providers give. */
    private static final StubMidiDevice[] DEVICES = {
            new StubMidiDevice("Stub MIDI In", true), new StubMidiDevice("Stub MIDI Out", false) };

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] { DEVICES[0].getDeviceInfo(), DEVICES[1].getDeviceInfo() };
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        for (StubMidiDevice device : DEVICES) {
            if (device.getDeviceInfo() == info) {
                return device;
            }
        }
        throw new IllegalArgumentException("Not a stub device: " + info);
    }
}
