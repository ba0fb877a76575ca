package com.galvofen.midirules.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A component that allows a user to select a file. It consists
 * of a text field showing the file name, and a Select button that opens
 * a file selector dialog with the given filename filter.
 */
public class FileSelector extends JPanel {

    /**
     * Currently selected file, or null until one is chosen or set. The text field shows only its
     * name.
     */
    private File value;
    /**
     * Passed to the dialog each time it opens. Null means no filtering.
     */
    private FilenameFilter filenameFilter;

    /**
     * Returns the current filename filter of this component.
     */
    public FilenameFilter getFilenameFilter() {
        return filenameFilter;
    }

    /**
     * Sets the filename filter for this component.
     */
    public void setFilenameFilter(FilenameFilter filenameFilter) {
        this.filenameFilter = filenameFilter;
    }

    /**
     * Creates new form FileSelector
     */
    public FileSelector() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jTextField1 = new JTextField();
        jButton1 = new JButton();

        setLayout(new BorderLayout());

        // Read-only, so the value changes only through the Select button or setFile.
        jTextField1.setEditable(false);
        jTextField1.setForeground(SystemColor.inactiveCaptionText);
        jTextField1.setText("no file selected");
        add(jTextField1, BorderLayout.CENTER);

        jButton1.setText("Select");
        jButton1.setPreferredSize(new Dimension(75, 20));
        jButton1.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                jButton1ActionPerformed(evt);
            }
        });

        add(jButton1, BorderLayout.LINE_END);

    }//GEN-END:initComponents

    /**
     * A cancelled dialog gives null, which leaves the current file unchanged.
     */
    private void jButton1ActionPerformed(ActionEvent evt) 
    {
        // Respond to button click
        File file = chooseFile();
        if(file != null) setFile(file);
    }

    /**
     * @return The parent component which is a dialog or a frame.
     */
    private Component getFrameOrDialog()
    {
        // This component must sit inside a Dialog or Frame. The walk climbs ancestors until it
        // reaches one.
        Component parent = getParent();
        while( !(parent instanceof Dialog || parent instanceof Frame) )
        {
            parent = parent.getParent();
        }

        return parent;
    }

    /**
     * Open a FileDialog and allow the user to select a file.
     */
    protected File chooseFile()
    {

        Component parent = getFrameOrDialog();
        FileDialog dialog;
        // A FileDialog needs a Dialog or Frame owner, so cast to whichever the walk found.
        if( parent instanceof Dialog) {
            dialog = new FileDialog((Dialog)parent);
        } else {
            dialog = new FileDialog((Frame)parent);
        }

        dialog.setFilenameFilter(getFilenameFilter());

        // Preselects the current file so reopening starts from it.
        if(getFile()!=null) dialog.setFile(getFile().getAbsolutePath());
        // FileDialog is modal, so this blocks until the user picks a file or cancels.
        dialog.setVisible(true);
        String filename = dialog.getFile();
        // A null filename means the dialog was cancelled.
        if(filename==null) return null;
        return new File(dialog.getDirectory(), filename);
    }

    public File getFile() 
    {
        return value;
    }

    public void setFile(File file) 
    {
        this.value = file;
        if( file == null ) jTextField1.setText("No file selected");
        else               jTextField1.setText(file.getName());
    }

    public void setFile(String filename)
    {
        if(filename==null) setFile((File)null);
        else setFile(new File(filename));
    }

    public String getLabel() {
        return jButton1.getText();
    }

    public void setLabel(String label) {
        jButton1.setText(label);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension retValue=super.getPreferredSize();
        // Keeps the layout's width but fixes the height at 22, two more than the button's
        // preferred 20.
        retValue.setSize(retValue.getWidth(), 22);
        return retValue;
    }

    
    private JButton jButton1;
    private JTextField jTextField1;
    
}
