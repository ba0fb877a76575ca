/*
 * Table model for the list of output devices, one row per output, in the order they were added.
 * Column 0 shows a numbered label and column 1 the device, which may be null.
 */
package com.galvofen.midirules.swing;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.swing.table.AbstractTableModel;

public class MidiOutputTableModel extends AbstractTableModel
{

    /**
     * Row order is the output order handed to the processor; entries may be null.
     */
    private List<MidiDevice> selection=new ArrayList<MidiDevice>();

    @Override
    public int getRowCount()
    {
        return selection.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        switch(column)
        {
            case 0:
                // Labels are 1-based: row 0 shows "Output 1".
                return "Output " + (row+1);
            case 1:
                return selection.get(row);
        }
        return null;
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
            case 0:
                return "Output";
            case 1:
                return "Device";
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Only the device column can be edited.
        if(column == 1) return true;
        return false;
    }

    public MidiDevice[] getSelectedDevices()
    {
        // Returns a new array, so later changes to the rows do not alter it.
        return selection.toArray(new MidiDevice[0]);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        if(column == 1)
        {
            // Replaces the device of an existing row; the row count stays the same.
            selection.set(row, (MidiDevice)value);
        }
    }

    public void addDevice(MidiDevice device)
    {
        selection.add(device);
        // Any listener re-reads the whole table after an append.
        fireTableDataChanged();
    }

    public void deleteSelection(int index)
    {
        selection.remove(index);
        // Rows after index move up by one, so callers deleting several rows go from the end.
        fireTableRowsDeleted(index, index);
    }
}
