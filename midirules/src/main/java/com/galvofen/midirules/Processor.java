package com.galvofen.midirules;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.drools.FactHandle;
import org.drools.WorkingMemory;

/**
 * The adapter that joins the MIDI devices, the timers and the rules. Its run method is the thread
 * that runs the rules: incoming messages and expired timers are queued and asserted there, one at
 * a time.
 */
public class Processor implements Runnable, MidiOut, Timers {

	private static final Processor instance = new Processor();

	/** One output device per table row, in row order. A row may be null. */
	private MidiDevice[] midiOut = new MidiDevice[0];
	/** The open receivers of midiOut, index for index. */
	private Receiver[] receivers = new Receiver[0];
	private MidiDevice midiInDevice;
	private WorkingMemory wm;

	/** Facts waiting for the rules thread: incoming messages and expired timers. */
	private final BlockingQueue<Object> facts = new LinkedBlockingQueue<Object>();
	private final Map<String, Timer> timers = new HashMap<String, Timer>();
	/** Runs the delayed sends, so they do not hold up the rules thread. */
	private final java.util.Timer delayedSends = new java.util.Timer("Delayed sends", true);

	public static Processor getInstance() {
		return instance;
	}

	public void setMidiOut(MidiDevice[] midiOut) {
		this.midiOut = midiOut;
	}

	public void setMidiInDevice(MidiDevice midiInDevice) {
		this.midiInDevice = midiInDevice;
	}

	public void setWm(WorkingMemory wm) {
		this.wm = wm;
	}

	public void run() {
		try {
			Receiver[] opened = new Receiver[midiOut.length];
			for (int i = 0; i < midiOut.length; ++i) {
				if (midiOut[i] != null) {
					midiOut[i].open();
					opened[i] = midiOut[i].getReceiver();
				}
			}
			receivers = opened;

			midiInDevice.open();
			midiInDevice.getTransmitter().setReceiver(new Receiver() {
				public void send(MidiMessage message, long timeStamp) {
					facts.add(message);
				}

				public void close() {
				}
			});

			while (true) {
				Object fact = facts.take();
				FactHandle handle = wm.assertObject(fact);
				wm.fireAllRules();
				// A message is done once its rules have fired; a timer stays until consumed.
				if (fact instanceof MidiMessage) {
					wm.retractObject(handle);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Channels 0-15 go to Output 1, 16-31 to Output 2, and so on; a row with no device takes
	 * nothing.
	 */
	public void send(int cmd, int traceMode, int channel, int data1, int data2)
			throws InvalidMidiDataException {
		ShortMessage message = new ShortMessage();
		message.setMessage(cmd, channel % 16, data1, data2);
		int row = channel / 16;
		if (row < receivers.length && receivers[row] != null) {
			receivers[row].send(message, -1);
			if (traceMode != 0) {
				System.out.println("Output " + (row + 1) + ": " + cmd + " " + (channel % 16) + " "
						+ data1 + " " + data2);
			}
		}
	}

	public void sendDelayed(int delay, final int cmd, final int traceMode, final int channel,
			final int data1, final int data2) throws InvalidMidiDataException {
		delayedSends.schedule(new TimerTask() {
			public void run() {
				try {
					send(cmd, traceMode, channel, data1, data2);
				} catch (InvalidMidiDataException ex) {
					ex.printStackTrace();
				}
			}
		}, delay);
	}

	/** Called from the rules; an expired timer is asserted on the rules thread. */
	public void scheduleTimer(String id, long delay) {
		Timer timer = timers.get(id);
		if (timer == null) {
			timer = new Timer() {
				protected void timerAction() {
					facts.add(this);
				}
			};
			timer.setName(id);
			timer.setDaemon(true);
			timers.put(id, timer);
			timer.start();
		}
		timer.setExpirationTime(System.currentTimeMillis() + delay);
	}

	public void consumeTimer(String id) {
		FactHandle handle = wm.getFactHandle(timers.get(id));
		if (handle != null) {
			wm.retractObject(handle);
		}
	}
}
