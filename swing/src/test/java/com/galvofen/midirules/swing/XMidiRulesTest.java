/*
 * Starts the application and scans its windows: the main window must have no menu bar, while
 * another frame's first menu item must read "About". Whatever clicking that item returns is
 * disposed afterwards.
 */
package com.galvofen.midirules.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.Test;

public class XMidiRulesTest {

    @Test
    public void applicationMenuAboutShowsTheAboutDialog() throws Exception {
        XMidiRules.main(new String[0]);
        JMenuItem about = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof MainWindow) {
                assertNull(((MainWindow) window).getJMenuBar());
            } else if (window instanceof JFrame) {
                about = ((JFrame) window).getJMenuBar().getMenu(0).getItem(0);
            }
        }
        // If no other frame was found, about is still null and this throws NullPointerException.
        assertEquals("About", about.getText());
        Gui.onEdt(Gui.clickAbout(about)::dispose);
    }
}
