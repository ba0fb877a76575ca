package com.galvofen.midirules.swing;

import static com.galvofen.midirules.swing.Gui.find;
import static com.galvofen.midirules.swing.Gui.onEdt;
import static com.galvofen.midirules.swing.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galvofen.midirules.Processor;
import com.galvofen.midirules.Timer;

/**
 * One Run of the window with run.drl, "Stub MIDI In" and the outputs [Stub MIDI Out, Stub MIDI
 * Out, none]; lines typed into the stand-in input, and what comes out on standard output.
 */
public class RunTest {

    private static final PipedOutputStream typed = new PipedOutputStream();
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static MainWindow window;

    @BeforeClass
    public static void run() throws Exception {
        Preferences.userNodeForPackage(MainWindow.class).clear();
        System.setIn(new PipedInputStream(typed));
        // Autoflush, so each println is in the buffer before count looks.
        System.setOut(new PrintStream(printed, true));
        File rules = new File(RunTest.class.getResource("/run.drl").toURI());
        onEdt(() -> {
            window = new MainWindow(true);
            window.setVisible(true);
            find(window, FileSelector.class, null).setFile(rules);
            for (int i = 0; i < 3; ++i) {
                find(window, JButton.class, "+").doClick();
            }
            // Leaves the third row with no device, so channels 32-47 go nowhere, as the direct
            // send test checks.
            find(window, JTable.class, null).setValueAt(null, 2, 1);
            find(window, JButton.class, "Run").doClick();
        });
    }

    private static void type(String line) throws Exception {
        typed.write((line + "\n").getBytes());
        typed.flush();
    }

    private static int count(String line) {
        int count = 0;
        // Lines must match whole, so "Output 1: ..." and "Stub MIDI Out: ..." lines never count
        // for each other.
        for (String printedLine : printed.toString().split("\n")) {
            if (printedLine.equals(line)) {
                ++count;
            }
        }
        return count;
    }

    private static void waitFor(String line, int times) throws Exception {
        // The timeout message carries all output so far, to show what came instead.
        Gui.waitFor(times + " x " + line + " in\n" + printed, () -> count(line) >= times);
    }

    @Test
    public void runStartsAndTypedNotesComeOutAsTheRulesSay() throws Exception {
        assertNotNull(find(window, JLabel.class, "Running..."));
        assertFalse(find(window, JButton.class, "Run").isEnabled());
        assertEquals("Stub, Stub MIDI Out", Preferences.userNodeForPackage(MainWindow.class).get("midi.output.1", null));
        // The test expects note 60 on channel 0 to come out as note 72, twelve higher.
        type("144 0 60 100");
        waitFor("Stub MIDI Out: 144 0 72 100", 1);
    }

    @Test
    public void eachMessageIsRetractedOnceItsRulesHaveFired() throws Exception {
        type("144 1 40 100");
        type("144 1 41 100");
        waitFor("Stub MIDI Out: 144 1 53 100", 1);
        assertEquals(0, count("Stub MIDI Out: 144 0 98 1"));
    }

    @Test
    public void delayedSendArrivesAfterItsDelay() throws Exception {
        long typedAt = System.currentTimeMillis();
        // The test expects this note off to come back unchanged as a delayed send, no sooner than
        // 300 ms after it was typed.
        type("128 0 60 0");
        waitFor("Stub MIDI Out: 128 0 60 0", 1);
        assertTrue(System.currentTimeMillis() - typedAt >= 300);
    }

    @Test
    public void secondOutputTakesChannels16To31AndTracePrints() throws Exception {
        type("176 0 1 64");
        waitFor("Stub MIDI Out: 176 0 1 64", 2);
        waitFor("Output 1: 176 0 1 64", 1);
    }

    @Test
    public void channelPicksTheOutputRowAndRowsWithoutDeviceTakeNothing() throws Exception {
        // Calls send directly. Channel 16 is row 1 and channel 0 there, traced as Output 2.
        // Channel 15 stays in row 0. Channel 32 hits the empty row 2, and channel 48 is row 3,
        // past the three receivers, so neither prints. traceMode 0 prints only the device line.
        Processor processor = Processor.getInstance();
        processor.send(176, 1, 16, 7, 1);
        processor.send(176, 1, 15, 7, 2);
        processor.send(176, 1, 32, 7, 3);
        processor.send(176, 1, 48, 7, 4);
        processor.send(176, 0, 0, 7, 5);
        assertEquals(1, count("Output 2: 176 0 7 1"));
        assertEquals(1, count("Output 1: 176 15 7 2"));
        assertFalse(printed.toString().contains("7 3"));
        assertFalse(printed.toString().contains("7 4"));
        assertEquals(1, count("Stub MIDI Out: 176 0 7 5"));
        assertFalse(printed.toString().contains("Output 1: 176 0 7 5"));
    }

    @Test
    public void timerFiresItsRuleIsConsumedAndFiresAgainWhenRestarted() throws Exception {
        // Controller 2 starts the timer, and the test expects 144 0 99 1 when it fires.
        type("176 0 2 0");
        waitFor("Stub MIDI Out: 144 0 99 1", 1);
        // Started twice in a row, the one timer is re-armed and fires once.
        type("176 0 2 0");
        type("176 0 2 0");
        waitFor("Stub MIDI Out: 144 0 99 1", 2);
        // Waits past the re-armed expiry to check that no third firing follows.
        Thread.sleep(500);
        assertEquals(2, count("Stub MIDI Out: 144 0 99 1"));
    }

    @Test
    public void anInterruptedTimerStopsWithoutFiring() throws Exception {
        // Runs once with no expiration set and once with one a minute away. Each timer is
        // interrupted after 200 ms and must end within 2 s without calling timerAction.
        int[] fired = new int[1];
        for (long expiry : new long[] { 0, System.currentTimeMillis() + 60000 }) {
            Timer timer = new Timer() {
                protected void timerAction() {
                    ++fired[0];
                }
            };
            if (expiry != 0) {
                timer.setExpirationTime(expiry);
            }
            timer.start();
            Thread.sleep(200);
            timer.interrupt();
            timer.join(2000);
            assertFalse(timer.isAlive());
        }
        assertEquals(0, fired[0]);
    }
}
