/*
 * Builds the main window, where the user picks a rule file, one MIDI input and a list of MIDI
 * outputs, then runs the rules. The constructor creates the output table model and output device
 * list, lays out the controls, restores the last choices from user preferences and can add a Help
 * menu. Clicking Run hands the devices to a Processor, compiles the chosen rule file with the
 * MidiRules.dsl resource into a working memory, starts the processor on a daemon thread and then
 * saves the current choices. Devices are stored in preferences as a "vendor, name" string and
 * found again by that string when the window opens.
 */
package com.galvofen.midirules.swing;

import com.galvofen.midirules.Processor;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.prefs.Preferences;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This is the main UI component of the MIDI Rules application. It handles the
 * creation of the Adapter which wires to the Rules engine.
 */
public class MainWindow extends JFrame 
{

    /**
     * Preference key for the absolute path of the chosen rule file.
     */
    static final String KEY_RULE_FILE = "rule.file";
    /**
     * Preference key for the identifier string of the selected input device.
     */
    static final String KEY_MIDI_INPUT = "midi.input";
    /**
     * Prefix for output keys; the row index is appended, so rows 0 and 1 are stored under
     * "midi.output.0" and "midi.output.1".
     */
    static final String KEY_MIDI_OUTPUT_X = "midi.output.";

    /** These represent the midi configuration selected by the user.*/
    MidiOutputTableModel outputSelection;
    /**
     * Output-only device list; it feeds the combo box that edits the table's device column and
     * supplies the default device for rows added with the + button.
     */
    MidiComboBoxModel  outputModel;

    /** This is the default midi output device */
    MidiDevice defaultOutput;

    /** This is the thread that runs the rules */
    Processor adapter = null;
    /**
     * Set only by startRules, which runs the processor on this thread.
     */
    Thread adapterThread = null;

    /** This is our preferences */
    Preferences preferences;

    
    /** Find the specified MidiDevice by identifier, or return null */
    private MidiDevice findDevice(String id)
    {
        // A missing preference gives no device without scanning the system.
        if(id==null) return null;
        MidiDevice.Info[] inInfo = MidiSystem.getMidiDeviceInfo();
        for(int i=0; i<inInfo.length; ++i) 
        {
            // Compares against every installed device and returns the first whose "vendor, name"
            // string equals id, so two devices sharing vendor and name cannot be told apart.
            if(getDeviceID(inInfo[i]).equals(id))
            {
                try
                {
                    return MidiSystem.getMidiDevice(inInfo[i]);
                } catch(MidiUnavailableException ex) {
                    // A device that matches but cannot be obtained counts as not found.
                    return null;
                }
            }
        }
        // No installed device has this identifier any more.
        return null;
    }

    /** Return identifier for the MIDI device */
    private String getDeviceID(MidiDevice.Info info)
    {
        // For vendor "V" and name "N" this gives "V, N"; savePreferences writes this string and
        // findDevice compares against it.
        return info.getVendor() + ", " + info.getName();
    }
        
    /** Return identifier for the MIDI device */
    private String getDeviceID(MidiDevice device)
    {
        // Same identifier as above, taken from an open device object.
        return getDeviceID(device.getDeviceInfo());
    }

    public MainWindow(boolean addHelpMenu)
    {
        // Preferences live in the per-user node for this class's package.
        preferences = Preferences.userNodeForPackage(MainWindow.class);

        // The table model must exist before initComponents, which installs it on the output table.
        outputSelection=new MidiOutputTableModel();
        outputSelection.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent tableModelEvent) {
                // Any row change (added, deleted or replaced as a whole) re-checks whether the -
                // button should be enabled.
                updateComponents();
            }

        });
        // Outputs only: devices that have receivers, without sequencers or synthesizers.
        outputModel = new MidiComboBoxModel(false, true);

        initComponents();

        // The rule file dialog offers only names ending in ".drl".
        ruleFileSelector.setFilenameFilter(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".drl");
                }
        });

        defaultOutput = (MidiDevice)outputModel.getElementAt(0);

        // Column 1 holds each row's MidiDevice; it is edited through a combo box over the output
        // list and drawn by device name.
        TableColumn deviceColumn = outputTable.getColumnModel().getColumn(1);
        inputComboBox.setRenderer(new MidiComboBoxCellRenderer());
        JComboBox outputCombo=new JComboBox(outputModel);
        outputCombo.setRenderer(new MidiComboBoxCellRenderer());
        deviceColumn.setCellEditor(new DefaultCellEditor(outputCombo));
        deviceColumn.setCellRenderer(new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) 
            {
                JLabel retValue = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if(value == null)
                {
                    retValue.setText("<none>");
                } else {
                    retValue.setText(((MidiDevice)value).getDeviceInfo().getName());
                }
                return retValue;
            }
            
        });

        // Must run after initComponents, since it writes into the rule file selector, the input
        // combo box and the table model.
        loadPreferences();

        // Left out when launched through XMidiRules, which answers the platform's own About menu
        // item instead.
        if(addHelpMenu)
        {
            JMenuBar menuBar = new JMenuBar();
            JMenu helpMenu = new JMenu();
            helpMenu.setText("Help");
            JMenuItem aboutItem = new JMenuItem();
            aboutItem.setText("About");
            aboutItem.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent actionEvent) 
                {
                    showAbout();
                }
            });
            helpMenu.add(aboutItem);
            menuBar.add(helpMenu);
            setJMenuBar(menuBar);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
      jScrollBar1 = new JScrollBar();
      midiInputLabel = new JLabel();
      inputComboBox = new JComboBox();
      jScrollPane1 = new JScrollPane();
      outputTable = new JTable();
      programLabel = new JLabel();
      jSeparator1 = new JSeparator();
      startButton = new JButton();
      addDeviceButton = new JButton();
      ruleFileSelector = new FileSelector();
      deleteOutputButton = new JButton();
      statusLabel = new JLabel();

      // Closing the window ends the whole program.
      setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      setTitle("MIDI Rules");

      midiInputLabel.setLabelFor(inputComboBox);
      midiInputLabel.setText("MIDI Input:");

      // The input list holds only devices that can transmit.
      inputComboBox.setModel(new MidiComboBoxModel(true, false));
      inputComboBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            inputComboBoxActionPerformed(evt);
         }
      });

      outputTable.setModel(outputSelection);
      // Both property changes and mouse clicks on the table refresh the - button state.
      outputTable.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            outputTablePropertyChange(evt);
         }
      });
      outputTable.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            outputRowSelectionChanged(evt);
         }
      });
      jScrollPane1.setViewportView(outputTable);

      programLabel.setLabelFor(ruleFileSelector);
      programLabel.setText("Program:");

      startButton.setText("Run");
      startButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            startButtonActionPerformed(evt);
         }
      });

      addDeviceButton.setText("+");
      addDeviceButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addDeviceButtonActionPerformed(evt);
         }
      });

      deleteOutputButton.setText("-");
      deleteOutputButton.setEnabled(false);
      deleteOutputButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteOutputButtonActionPerformed(evt);
         }
      });

      statusLabel.setText("Configure your rules and click 'Run'.");

      // Rows from top to bottom: program selector, separator, input choice, output table, then the
      // +, -, status and Run row.
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
               .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
               .add(GroupLayout.LEADING, jSeparator1, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
               .add(GroupLayout.LEADING, layout.createSequentialGroup()
                  .add(midiInputLabel)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(inputComboBox, 0, 326, Short.MAX_VALUE))
               .add(GroupLayout.LEADING, layout.createSequentialGroup()
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(programLabel)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(ruleFileSelector, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE))
               .add(GroupLayout.LEADING, layout.createSequentialGroup()
                  .add(addDeviceButton, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(deleteOutputButton, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(startButton))).addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
               .add(layout.createSequentialGroup()
                  .add(20, 20, 20)
                  .add(ruleFileSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                  .addContainerGap()
                  .add(programLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
               .add(inputComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(midiInputLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
               .add(startButton)
               .add(addDeviceButton)
               .add(deleteOutputButton)
               .add(statusLabel))
            .addContainerGap())
      );

      // Sizes the frame to the preferred sizes laid out above before it is shown.
      pack();
   }//GEN-END:initComponents

    /** Show the modal about dialog */
    public void showAbout() 
    {
        JDialog aboutDialog = new JDialog(this);
        aboutDialog.add(new AboutPanel());
        aboutDialog.pack();
        // Modal, so setVisible below blocks until the about dialog is closed.
        aboutDialog.setModal(true);
        aboutDialog.setResizable(false);
        aboutDialog.setVisible(true);
    }

   private void deleteOutputButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteOutputButtonActionPerformed
       // Walk backwards so deleting a row does not shift the rows still to be checked
       for(int row = outputTable.getRowCount() - 1; row >= 0; --row)
       {
           if( outputTable.isRowSelected(row) )
           {
               // Each deletion fires a rows-deleted event, which re-checks the - button through
               // the listener added in the constructor.
               outputSelection.deleteSelection(row);
           }
       }
   }//GEN-LAST:event_deleteOutputButtonActionPerformed

   private void outputRowSelectionChanged(MouseEvent evt) {//GEN-FIRST:event_outputRowSelectionChanged
       updateComponents();
   }//GEN-LAST:event_outputRowSelectionChanged

   /** Update components based on the selection of the ui. */
   private void outputTablePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_outputTablePropertyChange
      updateComponents();
   }//GEN-LAST:event_outputTablePropertyChange


   /** Update components based on the selection of the ui. */
   private void updateComponents()
   {
       // The - button can be used only while at least one row is selected.
       deleteOutputButton.setEnabled(outputTable.getSelectedRowCount() > 0);
   }

   /** Loads the preferences */
   private void loadPreferences()
   {
       // With no saved path, setFile(String) receives null and the selector shows "No file
       // selected".
       ruleFileSelector.setFile(preferences.get(KEY_RULE_FILE, null));
       String id = preferences.get(KEY_MIDI_INPUT, null);
       if(id != null)
       {
           // A saved input that is no longer installed leaves the combo box with a null selection.
           inputComboBox.setSelectedItem(findDevice(id));
       }

       for(int i=0; (id=preferences.get(KEY_MIDI_OUTPUT_X+i, null))!=null; ++i)
       {
           if(id!=null)
           {
               outputSelection.addDevice(findDevice(id));
           }
       }
   }

   /** Saves the preferences */
   private void savePreferences()
   {
       // Settings that are unset now keep whatever was saved earlier rather than being cleared.
       if(ruleFileSelector.getFile()!=null)
       {
           preferences.put(KEY_RULE_FILE, ruleFileSelector.getFile().getAbsolutePath());
       }
       if(inputComboBox.getSelectedItem()!=null)
       {
           preferences.put(KEY_MIDI_INPUT, getDeviceID((MidiDevice)inputComboBox.getSelectedItem()));
       }
       
       // Rows come back in table order, so preference index i matches row i.
       MidiDevice[] devices = outputSelection.getSelectedDevices();
       // Loading stops at the first missing index, so removing only the key just past the last row
       // is enough to keep a shorter list from reloading longer, older entries.
       for(int i=0; i<devices.length; ++i)
       {
           if( devices[i] != null ) 
           {
               preferences.put(KEY_MIDI_OUTPUT_X+i, getDeviceID(devices[i]));
           }
           else
           {
               // An empty ID matches no device, so the row loads again without one.
               preferences.put(KEY_MIDI_OUTPUT_X+i, "");
           }
       }

       // Remove any obsolete entries
       preferences.remove(KEY_MIDI_OUTPUT_X+devices.length);
   }

   /**
    * Selecting an input has no immediate effect; startRules reads the selection when Run is
    * clicked.
    */
   private void inputComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_inputComboBoxActionPerformed
   }//GEN-LAST:event_inputComboBoxActionPerformed

   private void startButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_startButtonActionPerformed
       // Preferences are saved after every Run click, whether or not starting succeeded, since
       // startRules catches its own failures.
       startRules();
       savePreferences();
   }//GEN-LAST:event_startButtonActionPerformed

   private void startRules() {
       // Obtained from Processor.getInstance rather than constructed here.
       adapter = Processor.getInstance();
        try
        {
            setStatus("Starting...");

            // A null rule file makes the FileInputStream constructor below throw, which ends in
            // "Starting failed."
            File ruleFile = ruleFileSelector.getFile();
            adapter.setMidiOut(outputSelection.getSelectedDevices());
            adapter.setMidiInDevice((MidiDevice)inputComboBox.getSelectedItem());

            PackageBuilderConfiguration pbc = new PackageBuilderConfiguration();
            // Java code in the rules is compiled at the 1.5 language level.
            pbc.setJavaLanguageLevel("1.5");
            PackageBuilder builder = new PackageBuilder(pbc);
            InputStreamReader drl = new InputStreamReader(new FileInputStream(ruleFile));
            // The DSL mapping is loaded from the classpath root next to Processor.
            InputStreamReader dsl = new InputStreamReader(Processor.class.getResourceAsStream("/MidiRules.dsl"));
            try
            {
                // The rule file is expanded through the DSL mapping and compiled into the
                // builder's package.
                builder.addPackageFromDrl(drl, dsl);
            }
            finally
            {
                // Both readers are closed even when compilation throws.
                drl.close();
                dsl.close();
            }

            RuleBase ruleBase = RuleBaseFactory.newRuleBase();
            ruleBase.addPackage(builder.getPackage());
            // The working memory comes from a rule base that holds the single compiled package.
            adapter.setWm( ruleBase.newWorkingMemory() );

            adapterThread = new Thread(adapter);
            // Daemon, so the processor thread does not keep the JVM alive once nothing else is
            // running.
            adapterThread.setDaemon(true);
            adapterThread.start();

            // Run is disabled only after a successful start, so a failed start can be retried.
            startButton.setEnabled(false);

            setStatus("Running...");

        } catch (Exception ex) {
            // Failures from reading, compiling or starting the rules land here; the details go to
            // standard error.
            ex.printStackTrace();
            setStatus("Starting failed.");
        }
   }

    /**
     * Display a status for the user
     */
    private void setStatus(String status)
    {
        // Shown in the bottom row between the - and Run buttons.
        statusLabel.setText(status);
    }

    private void addDeviceButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addDeviceButtonActionPerformed
        // Adds a row preset to defaultOutput, which may be null.
        outputSelection.addDevice(defaultOutput);
    }//GEN-LAST:event_addDeviceButtonActionPerformed

    public static void main(String args[]) {
      EventQueue.invokeLater(new Runnable() {
         public void run() {
             // The window is built on the event dispatch thread, with the Help menu.
             new MainWindow(true).setVisible(true);
         }
      });
   }

            /**
             * Disposes the window; XMidiRules calls this on quit before exiting.
             */
            public void close() {
                dispose();
            }

    // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton addDeviceButton;
   private JButton deleteOutputButton;
   private JComboBox inputComboBox;
   private JScrollBar jScrollBar1;
   private JScrollPane jScrollPane1;
   private JSeparator jSeparator1;
   private JLabel midiInputLabel;
   /**
    * Shows outputSelection; its row selection drives the - button.
    */
   private JTable outputTable;
   private JLabel programLabel;
   /**
    * Holds the chosen .drl file, read by startRules and savePreferences.
    */
   private FileSelector ruleFileSelector;
   private JButton startButton;
   private JLabel statusLabel;
   // End of variables declaration//GEN-END:variables

}
