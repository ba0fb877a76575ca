package com.galvofen.midirules.swing;

import static com.galvofen.midirules.swing.Gui.find;
import static com.galvofen.midirules.swing.Gui.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.sound.midi.MidiDevice;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WindowTest {

    /**
     * This is the node MainWindow saves to; RunTest uses it too, so each test clears it first.
     */
    private final Preferences preferences = Preferences.userNodeForPackage(MainWindow.class);
    private MainWindow window;

    @Before
    public void openWithoutSettings() throws Exception {
        // Cleared before open, since the window reads saved settings when it is built, as the
        // restore test shows.
        preferences.clear();
        open();
    }

    private void open() throws Exception {
        onEdt(() -> {
            window = new MainWindow(true);
            window.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        onEdt(window::dispose);
    }

    private JButton button(String text) {
        return find(window, JButton.class, text);
    }

    /** The renderer is shared with painting, so it is asked on the event thread. */
    private static String shownName(JTable table, int row) throws Exception {
        String[] shown = new String[1];
        onEdt(() -> shown[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getText());
        return shown[0];
    }

    /** Presses and clicks the first cell of a row, as the mouse does. */
    private static void click(JTable table, int row, int modifiers) {
        // Aims 5 px inside the row's first cell. Press, release and click in turn let the table's
        // own mouse handling change the selection, and CTRL_DOWN_MASK adds to it.
        Rectangle cell = table.getCellRect(row, 0, true);
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
            table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK | modifiers, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
        }
    }

    @Test
    public void windowShowsItsPartsAndHelpOpensAbout() throws Exception {
        assertEquals("MIDI Rules", window.getTitle());
        assertNotNull(find(window, FileSelector.class, null));
        assertNotNull(find(window, JComboBox.class, null));
        assertNotNull(find(window, JTable.class, null));
        assertNotNull(button("+"));
        assertNotNull(button("-"));
        assertNotNull(button("Run"));
        assertNotNull(find(window, JLabel.class, "Configure your rules and click 'Run'."));

        // Help is the first menu and About is its first item. clickAbout posts the click for
        // later, since showing a modal dialog blocks the thread that shows it.
        JMenu help = window.getJMenuBar().getMenu(0);
        assertEquals("Help", help.getText());
        JDialog about = Gui.clickAbout(help.getItem(0));
        assertTrue(about.isModal());
        onEdt(about::dispose);
    }

    @Test
    public void inputListsOnlyInputDevicesByName() {
        JComboBox input = find(window, JComboBox.class, null);
        assertEquals(1, input.getItemCount());
        JLabel shown = (JLabel) input.getRenderer().getListCellRendererComponent(new JList(), input.getItemAt(0), 0, false, false);
        assertEquals("Stub MIDI In", shown.getText());
    }

    @Test
    public void plusAddsDefaultRowsAndMinusDeletesExactlyTheSelectedOnes() throws Exception {
        JTable table = find(window, JTable.class, null);
        onEdt(() -> {
            for (int i = 0; i < 3; ++i) {
                button("+").doClick();
            }
        });
        assertEquals("Output 3", table.getValueAt(2, 0));
        assertEquals("Stub MIDI Out", shownName(table, 0));
        // Opening the editor shows its choices: only the one output device, the very object that
        // is in the cell.
        onEdt(() -> table.editCellAt(0, 1));
        JComboBox editor = (JComboBox) table.getEditorComponent();
        assertEquals(1, editor.getItemCount());
        assertSame(table.getValueAt(0, 1), editor.getItemAt(0));
        onEdt(() -> {
            // The edit is cancelled first, so the open editor cannot write its value back over the
            // null set next.
            table.getCellEditor().cancelCellEditing();
            table.setValueAt(null, 1, 1);
        });
        assertEquals("<none>", shownName(table, 1));

        // Selecting row 0, Ctrl-clicking row 2 and pressing - removes rows 0 and 2. Only the
        // former row 1, emptied above, stays, and - turns disabled again once nothing is selected.
        assertFalse(button("-").isEnabled());
        onEdt(() -> click(table, 0, 0));
        assertTrue(button("-").isEnabled());
        onEdt(() -> {
            click(table, 2, InputEvent.CTRL_DOWN_MASK);
            button("-").doClick();
        });
        assertEquals(1, table.getRowCount());
        assertNull(table.getValueAt(0, 1));
        assertFalse(button("-").isEnabled());
    }

    @Test
    public void programShowsOnlyRuleFiles() {
        FileSelector program = find(window, FileSelector.class, null);
        assertTrue(program.getFilenameFilter().accept(new File("."), "song.drl"));
        assertFalse(program.getFilenameFilter().accept(new File("."), "song.txt"));
    }

    @Test
    public void runSavesTheSettingsAndTheNextStartRestoresThem() throws Exception {
        File rules = new File("target/restored.drl");
        onEdt(() -> {
            find(window, FileSelector.class, null).setFile(rules);
            button("+").doClick();
            button("+").doClick();
            button("Run").doClick();
        });
        assertEquals(rules.getAbsolutePath(), preferences.get(MainWindow.KEY_RULE_FILE, null));
        assertEquals("Stub, Stub MIDI In", preferences.get(MainWindow.KEY_MIDI_INPUT, null));
        assertEquals("Stub, Stub MIDI Out", preferences.get(MainWindow.KEY_MIDI_OUTPUT_X + 1, null));
        // A device that is no longer there restores as an empty row.
        preferences.put(MainWindow.KEY_MIDI_OUTPUT_X + 2, "Stub, Unplugged");

        MidiDevice output = (MidiDevice) window.outputModel.getElementAt(0);
        close();
        open();
        // The full path was saved, but the field shows just the file name.
        assertEquals("restored.drl", find(window, JTextField.class, null).getText());
        JComboBox input = find(window, JComboBox.class, null);
        assertSame(input.getItemAt(0), input.getSelectedItem());
        JTable table = find(window, JTable.class, null);
        // Three rows: the ones saved by Run and the one put by hand. Only that last row, which
        // names a missing device, comes back empty.
        assertEquals(3, table.getRowCount());
        assertSame(output, table.getValueAt(0, 1));
        assertSame(output, table.getValueAt(1, 1));
        assertNull(table.getValueAt(2, 1));
    }

    @Test
    public void runWithARuleFileThatDoesNotBuildOrNoFileShowsStartingFailed() throws Exception {
        File broken = new File("target/broken.drl");
        // A rule whose consequence calls a method that does not exist, so the rules fail to
        // compile.
        Files.write(broken.toPath(), "package broken\n\nrule \"broken\"\n\twhen\n\tthen\n\t\tnoSuchMethod();\nend\n".getBytes());
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream standardError = System.err;
        // Error output is captured here and put back in finally, so a failed assertion cannot
        // leave later tests printing into this buffer.
        System.setErr(new PrintStream(errors, true));
        try {
            onEdt(() -> {
                find(window, FileSelector.class, null).setFile(broken);
                button("Run").doClick();
            });
            assertTrue(errors.toString(), errors.toString().contains("Rule Compilation error"));
            assertNotNull(find(window, JLabel.class, "Starting failed."));
            assertTrue(button("Run").isEnabled());

            // Cleared so the next check sees only the second Run's output.
            errors.reset();
            onEdt(() -> {
                // No rule file at all: the test expects an exception trace, the failed status and
                // Run enabled again.
                find(window, FileSelector.class, null).setFile((File) null);
                button("Run").doClick();
            });
            assertTrue(errors.toString().contains("Exception"));
            assertNotNull(find(window, JLabel.class, "Starting failed."));
            assertTrue(button("Run").isEnabled());
        } finally {
            System.setErr(standardError);
        }
    }
}
