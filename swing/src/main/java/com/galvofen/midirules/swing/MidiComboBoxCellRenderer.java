package com.galvofen.midirules.swing;

import java.awt.Component;

import javax.sound.midi.MidiDevice;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class MidiComboBoxCellRenderer extends DefaultListCellRenderer
{

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets colours and selection look; only the text is replaced.
        JLabel retValue = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if(value == null)
        {
            retValue.setText("<none>");
        } else {
            retValue.setText(((MidiDevice)value).getDeviceInfo().getName());
        }
        return retValue;
    }
            
}
