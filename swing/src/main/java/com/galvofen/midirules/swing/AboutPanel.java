/*
 * Builds the About dialog's content: one HTML label, with the program's name and a line on what it
 * does, inside a 20-pixel empty border.
 */
package com.galvofen.midirules.swing;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The content of the About dialog.
 */
public class AboutPanel extends JPanel
{

    public AboutPanel()
    {
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(new JLabel("<html><b>MIDI Rules</b><br>MIDI input through Drools rules to MIDI outputs.</html>"));
    }
}
