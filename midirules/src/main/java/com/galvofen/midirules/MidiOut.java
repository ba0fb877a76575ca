/*
 * Sends MIDI messages, given as a command, channel and two data values, either at once or after a
 * delay.
 */
package com.galvofen.midirules;

import javax.sound.midi.InvalidMidiDataException;

public interface MidiOut {
	public void send(int cmd, int traceMode, int channel, int data1, int data2)
			throws InvalidMidiDataException;

	public void sendDelayed(int delay, int cmd, int traceMode, int channel,
			int data1, int data2) throws InvalidMidiDataException;
}
