/*
 * Stand-in for a MIDI port (see StubMidiDeviceProvider). The input, once opened, reads standard
 * input, one message a line as "command channel data1 data2", and sends each to its transmitters'
 * receivers. The output prints each message it receives as "Stub MIDI Out: command channel data1
 * data2".
 */
package com.galvofen.midirules.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class StubMidiDevice implements MidiDevice {
    private final Info info;
    private final boolean input;
    private final List<Transmitter> transmitters = new ArrayList<Transmitter>();
    private boolean open;

    StubMidiDevice(String name, boolean input) {
        this.info = new Info(name, "Stub", "Stand-in MIDI device", "1.0") {};
        this.input = input;
    }

    public Info getDeviceInfo() {
        return info;
    }

    public synchronized void open() {
        if (open) {
            return;
        }
        open = true;
        if (input) {
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    readStandardInput();
                }
            }, info.getName());
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readStandardInput() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null;) {
                String[] numbers = line.trim().split("\\s+");
                try {
                    ShortMessage message = new ShortMessage();
                    message.setMessage(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]),
                            Integer.parseInt(numbers[2]), Integer.parseInt(numbers[3]));
                    for (Transmitter transmitter : getTransmitters()) {
                        if (transmitter.getReceiver() != null) {
                            transmitter.getReceiver().send(message, -1);
                        }
                    }
                } catch (InvalidMidiDataException | RuntimeException e) {
                    System.err.println(info.getName() + ": not a message: " + line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag: the reader thread keeps reading standard input and the transmitters
     * stay listed, whereas closing a real port releases its resources.
     */
    public synchronized void close() {
        open = false;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public long getMicrosecondPosition() {
        return -1;
    }

    public int getMaxReceivers() {
        return input ? 0 : -1;
    }

    public int getMaxTransmitters() {
        return input ? -1 : 0;
    }

    /**
     * Gives a printing receiver even for the input, whose getMaxReceivers is 0, where a real MIDI
     * input port throws MidiUnavailableException. The receiver is not kept, so getReceivers stays
     * empty.
     */
    public Receiver getReceiver() {
        return new Receiver() {
            public void send(MidiMessage message, long timeStamp) {
                ShortMessage m = (ShortMessage) message;
                System.out.println(info.getName() + ": " + m.getCommand() + " " + m.getChannel()
                        + " " + m.getData1() + " " + m.getData2());
            }

            public void close() {
            }
        };
    }

    public List<Receiver> getReceivers() {
        return new ArrayList<Receiver>();
    }

    public synchronized Transmitter getTransmitter() {
        Transmitter transmitter = new Transmitter() {
            private Receiver receiver;

            public void setReceiver(Receiver receiver) {
                this.receiver = receiver;
            }

            public Receiver getReceiver() {
                return receiver;
            }

            public void close() {
                transmitters.remove(this);
            }
        };
        transmitters.add(transmitter);
        return transmitter;
    }

    public synchronized List<Transmitter> getTransmitters() {
        return new ArrayList<Transmitter>(transmitters);
    }
}
