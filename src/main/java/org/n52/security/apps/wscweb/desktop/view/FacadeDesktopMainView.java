/*
 * Desktop window for running a facade server and managing its facades: the top panel shows and
 * edits the server's ID, host, port, context path and run-on-startup flag with start and stop
 * buttons, and the lower table lists each facade's name, its security system client URL and its
 * public URL. All data comes from three injected controllers and a log model, and the window
 * registers itself with them as a listener. Server and facade callbacks rebuild the fields and
 * table from the controllers' current state. Editing is two-step: Edit unlocks the config fields,
 * and Apply stores them, locks them again and restarts a running server.
 */
package org.n52.security.apps.wscweb.desktop.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.n52.security.apps.wscweb.desktop.control.FacadeController;
import org.n52.security.apps.wscweb.desktop.control.FacadeListener;
import org.n52.security.apps.wscweb.desktop.control.FacadeServerController;
import org.n52.security.apps.wscweb.desktop.control.FacadeServerListener;
import org.n52.security.apps.wscweb.desktop.control.LogController;
import org.n52.security.apps.wscweb.desktop.log.LogListener;
import org.n52.security.apps.wscweb.desktop.log.LogModel;
import org.n52.security.service.facade.Facade;
import org.n52.security.service.facade.FacadeServerConfig;

/**
 * Listens for four kinds of events: log text changes, server config changes, facade list changes
 * and table model changes. The first three pull fresh state from the controllers rather than
 * reading it from the event.
 */
public class FacadeDesktopMainView extends JFrame implements LogListener, FacadeServerListener, TableModelListener, FacadeListener {

    private FacadeServerController serverController;
    private LogController logController;
    private FacadeController facadeController;
    private LogModel logModel;
    /**
     * Loaded once per window from the same base name that initComponents uses, and kept for
     * strings needed after construction, such as the stopped status text and the popup menu label.
     */
    private ResourceBundle resourceBundle = java.util.ResourceBundle.getBundle("org/n52/security/apps/wscweb/desktop/view/Bundle"); // NOI18N
    /**
     * Location of the most recent click on the facade table, kept so the popup's copy action can
     * look up the row that was under the cursor when the menu opened.
     */
    private Point mousePoint;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton applyFacadeServerChangesButton;
    private JLabel contextNameLabel;
    private JButton copyFacadeURLButton;
    private JButton deleteFacadeButton;
    private JButton editFacadeServerButton;
    private JMenuItem exitMenuItem;
    private JPanel facadePanel;
    private JScrollPane facadeScrollPane;
    private JTable facadeTable;
    private JMenu fileMenu;
    private JLabel hostLabel;
    private JMenuBar menuBar;
    private JButton newFacadeButton;
    private JCheckBox runOnStartupCheckbox;
    private JLabel runOnStartupLabel;
    private JPanel serverConfigPanel;
    private JTextField serverContextNameTextField;
    private JTextField serverHostTextField;
    private JLabel serverIDLabel;
    private JTextField serverIDTextField;
    private JPanel serverPanel;
    private JLabel serverPortLabel;
    private JTextField serverPortTextField;
    private JLabel serverStatus;
    private JLabel serverStatusLabel;
    private JLabel serverURL;
    private JLabel serverURLLabel;
    private JButton startButton;
    private JButton stopButton;

    // End of variables declaration//GEN-END:variables

    /** Creates new form FacadeDesktopMainView */
    public FacadeDesktopMainView(FacadeServerController sc, LogController lc, FacadeController fc, LogModel lm) {
    	// All four collaborators are stored before anything else, because every init method below
    	// reads state through them.
    	serverController = sc;
    	logController = lc;
    	facadeController = fc;
    	logModel = lm;

        // Registration happens before the widgets exist, so it relies on no callback arriving
        // until initComponents has run.
        logModel.registerObserver(this);
        serverController.registerListener(this);
        facadeController.registerListener(this);

        // Order matters: initComponents creates every widget the later steps touch, and initServer
        // fills the config fields before initComponentStates makes them read-only. initFacades
        // runs last, once the server URL that facade URLs are built from is known.
        initComponents();
        initTableSelectionModel();
        initServer();
        initComponentStates();
        initFacades();

        // The frame is shown only after all fields and the table hold controller data, so the
        // first paint is complete.
        setVisible(true);
    }

    @Override
    public Component add(Component comp) {
        return super.add(comp);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        serverPanel = new JPanel();
        startButton = new JButton();
        stopButton = new JButton();
        editFacadeServerButton = new JButton();
        serverStatusLabel = new JLabel();
        serverURLLabel = new JLabel();
        serverURL = new JLabel();
        serverStatus = new JLabel();
        serverConfigPanel = new JPanel();
        serverIDLabel = new JLabel();
        applyFacadeServerChangesButton = new JButton();
        serverPortLabel = new JLabel();
        serverPortTextField = new JTextField();
        runOnStartupLabel = new JLabel();
        hostLabel = new JLabel();
        contextNameLabel = new JLabel();
        serverHostTextField = new JTextField();
        runOnStartupCheckbox = new JCheckBox();
        serverContextNameTextField = new JTextField();
        serverIDTextField = new JTextField();
        facadePanel = new JPanel();
        facadeScrollPane = new JScrollPane();
        facadeTable = new JTable();
        deleteFacadeButton = new JButton();
        newFacadeButton = new JButton();
        copyFacadeURLButton = new JButton();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        exitMenuItem = new JMenuItem();

        // Closing the window ends the whole JVM, the same as the Exit menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // A local bundle with the same base name as the resourceBundle field; every label and
        // button text in this method comes from it, so changing the UI language means editing that
        // bundle, not this code.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/n52/security/apps/wscweb/desktop/view/Bundle"); // NOI18N
        setTitle(bundle.getString("FacadeDesktopMainView.title")); // NOI18N
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setLocationByPlatform(true);

        serverPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FacadeDesktopMainView.serverPanel.border.title"))); // NOI18N

        startButton.setText(bundle.getString("FacadeDesktopMainView.startButton.text")); // NOI18N
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });

        stopButton.setText(bundle.getString("FacadeDesktopMainView.stopButton.text")); // NOI18N
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        editFacadeServerButton.setText(bundle.getString("FacadeDesktopMainView.editFacadeServerButton.text")); // NOI18N
        editFacadeServerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editFacadeServerButtonActionPerformed(evt);
            }
        });

        serverStatusLabel.setText(bundle.getString("FacadeDesktopMainView.serverStatusLabel.text")); // NOI18N

        serverURLLabel.setText(bundle.getString("FacadeDesktopMainView.serverURLLabel.text")); // NOI18N

        // The status and URL values are shown in a smaller italic font so they stand apart from
        // their bold-free caption labels.
        serverURL.setFont(new java.awt.Font("Liberation Sans", Font.ITALIC, 11)); // NOI18N
        serverURL.setText(bundle.getString("FacadeDesktopMainView.serverURL.text")); // NOI18N

        serverStatus.setFont(new java.awt.Font("Liberation Sans", Font.ITALIC, 11)); // NOI18N
        serverStatus.setText(bundle.getString("FacadeDesktopMainView.serverStatus.text")); // NOI18N

        serverIDLabel.setText(bundle.getString("FacadeDesktopMainView.serverIDLabel.text")); // NOI18N

        applyFacadeServerChangesButton.setText(bundle.getString("FacadeDesktopMainView.applyFacadeServerChangesButton.text")); // NOI18N
        applyFacadeServerChangesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyFacadeServerChangesButtonActionPerformed(evt);
            }
        });

        serverPortLabel.setText(bundle.getString("FacadeDesktopMainView.serverPortLabel.text")); // NOI18N

        runOnStartupLabel.setText(bundle.getString("FacadeDesktopMainView.runOnStartupLabel.text")); // NOI18N

        hostLabel.setText(bundle.getString("FacadeDesktopMainView.hostLabel.text")); // NOI18N

        contextNameLabel.setText(bundle.getString("FacadeDesktopMainView.contextNameLabel.text")); // NOI18N

        runOnStartupCheckbox.setText(bundle.getString("FacadeDesktopMainView.runOnStartupCheckbox.text")); // NOI18N

        // The config panel is two columns: captions on the left, then a fixed 30-pixel gap, then
        // the checkbox and text fields, which start at 311 pixels wide and may stretch to fill the
        // panel.
        GroupLayout serverConfigPanelLayout = new GroupLayout(serverConfigPanel);
        serverConfigPanel.setLayout(serverConfigPanelLayout);
        serverConfigPanelLayout.setHorizontalGroup(
            serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(serverConfigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(applyFacadeServerChangesButton)
                    .addGroup(serverConfigPanelLayout.createSequentialGroup()
                        .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(serverIDLabel)
                            .addComponent(serverPortLabel)
                            .addComponent(hostLabel)
                            .addComponent(contextNameLabel)
                            .addComponent(runOnStartupLabel))
                        .addGap(30, 30, 30)
                        .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(runOnStartupCheckbox)
                            .addComponent(serverPortTextField, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                            .addComponent(serverHostTextField, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                            .addComponent(serverContextNameTextField, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                            .addComponent(serverIDTextField, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertically the rows run run-on-startup, ID, port, host, context, then a 22-pixel gap
        // before the Apply button. Each caption is baseline-aligned with its field.
        serverConfigPanelLayout.setVerticalGroup(
            serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(serverConfigPanelLayout.createSequentialGroup()
                .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(runOnStartupLabel)
                    .addComponent(runOnStartupCheckbox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(serverIDLabel)
                    .addComponent(serverIDTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(serverPortLabel)
                    .addComponent(serverPortTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(serverHostTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hostLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(serverConfigPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(serverContextNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(contextNameLabel))
                .addGap(22, 22, 22)
                .addComponent(applyFacadeServerChangesButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The server panel puts the status, URL and button block on the left and the config panel
        // on the right, ending with a fixed 48-pixel right margin.
        GroupLayout serverPanelLayout = new GroupLayout(serverPanel);
        serverPanel.setLayout(serverPanelLayout);
        serverPanelLayout.setHorizontalGroup(
            serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(serverPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(serverStatusLabel)
                    .addGroup(serverPanelLayout.createSequentialGroup()
                        .addComponent(serverURLLabel)
                        .addGap(43, 43, 43)
                        .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(serverStatus, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(serverURL, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(serverPanelLayout.createSequentialGroup()
                        .addComponent(startButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stopButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editFacadeServerButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(serverConfigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(48, 48, 48))
        );
        // The config panel stretches to the full height of the server panel, beside the status
        // block.
        serverPanelLayout.setVerticalGroup(
            serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(serverPanelLayout.createSequentialGroup()
                .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(serverPanelLayout.createSequentialGroup()
                        .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(serverStatusLabel)
                            .addComponent(serverStatus, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(serverURLLabel)
                            .addComponent(serverURL, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(startButton)
                            .addComponent(stopButton)
                            .addComponent(editFacadeServerButton)))
                    .addComponent(serverConfigPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        facadePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FacadeDesktopMainView.facadePanel.border.title"))); // NOI18N

        // The table starts with no rows and three String columns; facadesChanged fills it later.
        // Rows are only ever replaced wholesale, so nothing here needs to handle editing.
        facadeTable.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Name", "Server URL", "Facade URL"
            }
        ) {

            // Indexed by column number, so it must have one entry per column name; a fourth column
            // would need a fourth entry here and in canEdit.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // Every column is read-only, so users cannot type over facade names that the delete
            // action later reads back.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Mouse clicks go to facadeTableMouseClicked, which only reacts to the right button.
        facadeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                facadeTableMouseClicked(evt);
            }
        });
        facadeScrollPane.setViewportView(facadeTable);
        // The name column is limited to between 20 and 150 pixels, starting at 100, so the two URL
        // columns get most of the width.
        facadeTable.getColumnModel().getColumn(0).setMinWidth(20);
        facadeTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        facadeTable.getColumnModel().getColumn(0).setMaxWidth(150);
        // Header text is replaced from the bundle after the model is set; the English names given
        // to the model are only the initial values.
        facadeTable.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("FacadeDesktopMainView.facadeTable.columnModel.FacadeName")); // NOI18N
        facadeTable.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("FacadeDesktopMainView.facadeTable.columnModel.ServerURL")); // NOI18N
        facadeTable.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("FacadeDesktopMainView.facadeTable.columnModel.FacadeURL")); // NOI18N

        deleteFacadeButton.setText(bundle.getString("FacadeDesktopMainView.deleteFacadeButton.text")); // NOI18N
        deleteFacadeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteFacadeButtonActionPerformed(evt);
            }
        });

        newFacadeButton.setText(bundle.getString("FacadeDesktopMainView.newFacadeButton.text")); // NOI18N
        newFacadeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newFacadeButtonActionPerformed(evt);
            }
        });

        copyFacadeURLButton.setText(bundle.getString("FacadeDesktopMainView.copyFacadeURLButton.text")); // NOI18N
        copyFacadeURLButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyFacadeURLButtonActionPerformed(evt);
            }
        });

        GroupLayout facadePanelLayout = new GroupLayout(facadePanel);
        facadePanel.setLayout(facadePanelLayout);
        // The 541-pixel preferred gap pushes the copy-URL button to the right edge, away from New
        // and Delete.
        facadePanelLayout.setHorizontalGroup(
            facadePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(facadePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(facadePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(facadePanelLayout.createSequentialGroup()
                        .addComponent(newFacadeButton, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteFacadeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 541, Short.MAX_VALUE)
                        .addComponent(copyFacadeURLButton))
                    .addComponent(facadeScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 796, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The table's scroll pane takes all extra height, starting from a preferred 106 pixels.
        facadePanelLayout.setVerticalGroup(
            facadePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(facadePanelLayout.createSequentialGroup()
                .addGroup(facadePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteFacadeButton)
                    .addComponent(newFacadeButton)
                    .addComponent(copyFacadeURLButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(facadeScrollPane, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                .addContainerGap())
        );

        fileMenu.setText(bundle.getString("FacadeDesktopMainView.fileMenu.text")); // NOI18N

        exitMenuItem.setText(bundle.getString("FacadeDesktopMainView.exitMenuItem.text")); // NOI18N
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(serverPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(facadePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The server panel has a fixed 216-pixel height, so resizing the window only grows the
        // facade panel below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(serverPanel, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(facadePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the frame to the layouts' preferred sizes before initServer and the other
        // init steps run.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void startButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_startButtonActionPerformed
        // Starts the server with the controller's own current config; this view holds no config of
        // its own.
        serverController.startup(serverController.getServerConfig());
    }//GEN-LAST:event_startButtonActionPerformed

    private void stopButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopButtonActionPerformed
        serverController.shutdown();
    }//GEN-LAST:event_stopButtonActionPerformed

    /**
     * Unlocks the config fields for editing and disables Edit itself, so Apply is the only way
     * back to the locked state, which it restores.
     */
    private void editFacadeServerButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editFacadeServerButtonActionPerformed

        runOnStartupCheckbox.setEnabled(true);
        applyFacadeServerChangesButton.setEnabled(true);
        serverIDTextField.setEditable(true);
        serverPortTextField.setEditable(true);
        serverHostTextField.setEditable(true);
        serverContextNameTextField.setEditable(true);
        editFacadeServerButton.setEnabled(false);

    }//GEN-LAST:event_editFacadeServerButtonActionPerformed

    /**
     * Exits with status 0 without calling the controllers, so anything running on the server stops
     * only as the JVM ends.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        System.exit(0);
    }//GEN-LAST:event_exitMenuItemActionPerformed

    /**
     * Each selected row is mapped to a facade name from column 0, and deletion is by that name
     * through the controller. The table is not changed here; its rows change only when
     * facadesChanged rebuilds them. With the single-selection mode set in initTableSelectionModel
     * this loop runs at most once, and zero times when nothing is selected.
     */
    private void deleteFacadeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteFacadeButtonActionPerformed
        int rows[] = facadeTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Model and view row indices match because the table has no sorter or filter.
            String facadeName = (String) facadeTable.getModel().getValueAt(rows[i], 0);
            facadeController.deleteFacade(facadeName);
        }
    }//GEN-LAST:event_deleteFacadeButtonActionPerformed

    private void applyFacadeServerChangesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyFacadeServerChangesButtonActionPerformed
        String id = serverIDTextField.getText();
        // A port that is not a whole number makes parseInt throw here, before any setting is
        // stored, so nothing changes and the fields stay editable. For example, "8080" gives 8080,
        // while "80a" or an empty field throws NumberFormatException.
        int port = Integer.parseInt(serverPortTextField.getText());
        String address = serverHostTextField.getText();
        String ctx = serverContextNameTextField.getText();
        boolean loadOnStartup = runOnStartupCheckbox.isSelected();

        // The startup flag is stored before the address settings, and both before the fields are
        // locked, so the locked fields show what was applied.
        serverController.setLoadServerOnStartup(loadOnStartup);
        serverController.setConfig(id, address, port, ctx);

        // Returns the panel to the read-only state that initComponentStates sets up, and
        // re-enables Edit.
        applyFacadeServerChangesButton.setEnabled(false);
        serverIDTextField.setEditable(false);
        serverPortTextField.setEditable(false);
        serverHostTextField.setEditable(false);
        serverContextNameTextField.setEditable(false);
        runOnStartupCheckbox.setEnabled(false);
        editFacadeServerButton.setEnabled(true);

        // New settings reach a running server only by stopping it and starting it again with the
        // controller's current config. A stopped server is left stopped and picks up the settings
        // at its next start.
        if (serverController.isServerRunning()) {
            serverController.shutdown();
            serverController.startup(serverController.getServerConfig());
        }

    }//GEN-LAST:event_applyFacadeServerChangesButtonActionPerformed

    private void newFacadeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newFacadeButtonActionPerformed
        // The editor gets this frame as its owner and the same facade controller, so facades it
        // creates go through the controller this window listens to.
        FacadeEditor facadeEditor = new FacadeEditor(this, facadeController);
        facadeEditor.setVisible(true);
    }//GEN-LAST:event_newFacadeButtonActionPerformed

    /**
     * Copies the facade URL in column 2 of the selected row. With single selection the loop keeps
     * that one row's value, and with no selection facadeURL stays null and the clipboard is not
     * touched.
     */
    private void copyFacadeURLButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyFacadeURLButtonActionPerformed
        int rows[] = facadeTable.getSelectedRows();
        String facadeURL = null;

        for (int i = 0; i < rows.length; i++) {
            facadeURL = (String) facadeTable.getModel().getValueAt(rows[i], 2);
        }
        if (facadeURL != null) {
            copyToClipboard(facadeURL);
        }
    }//GEN-LAST:event_copyFacadeURLButtonActionPerformed

    /**
     * The click point is saved for every button, but only a right click opens the menu. A new
     * one-item popup is built on each right click and shown at the click position relative to the
     * table.
     */
    private void facadeTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_facadeTableMouseClicked
        mousePoint = evt.getPoint();
        if (SwingUtilities.isRightMouseButton(evt)) {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem item = new JMenuItem(resourceBundle.getString("FacadeDesktopMainView.copyFacadeURL.text"));
            item.addActionListener(new ActionListener() {

                // Reads mousePoint when the item is chosen, not when the menu opens. Because the
                // menu appears at the click point, this is still the row that was right-clicked.
                public void actionPerformed(ActionEvent e) {
                    // rowAtPoint returns -1 when the click was below the last row. Such a click
                    // copies nothing and leaves the clipboard as it was.
                    int row = facadeTable.rowAtPoint(mousePoint);
                    if (row < 0) {
                        return;
                    }
                    // Uses the view row from rowAtPoint directly; this equals the model row
                    // because the table is neither sorted nor filtered.
                    String facadeURL = (String) facadeTable.getValueAt(row, 2);
                    copyToClipboard(facadeURL);
                }
            });

            menu.add(item);
            menu.show(facadeTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_facadeTableMouseClicked
    /**
     * A plain AWT text area that textChanged fills with the whole log each time the log model
     * reports a change.
     */
    private TextArea logTextArea = new TextArea();



    /**
     * Public so that objects holding this view, such as the server controller after addView, can
     * switch the start and stop buttons to match the server state.
     */
    public void disableServerStartButton() {
        startButton.setEnabled(false);
    }

    public void enableServerStartButton() {
        startButton.setEnabled(true);
    }

    public void disableServerStopButton() {
        stopButton.setEnabled(false);
    }

    public void enableServerStopButton() {
        stopButton.setEnabled(true);
    }

    /**
     * Called by the log model as this window's observer; it replaces the whole text with the full
     * log rather than appending, so each call costs time in proportion to the total log length.
     */
    public void textChanged() {
        logTextArea.setText(logModel.getFullLogMessage());
    }

    /**
     * With run-on-startup set, the view is handed to the server controller before startup, so that
     * startup can update the buttons and status through this view. Otherwise the buttons are set
     * for a stopped server here: start enabled, stop disabled, status "stopped". In both cases
     * facadeServerChanged then fills the fields and the table.
     */
    private void initServer() {
        FacadeServerConfig config = serverController.getServerConfig();
        if (serverController.isLoadServerOnStartup()) {
            serverController.addView(this);
            serverController.startup(config);
        } else {
            enableServerStartButton();
            disableServerStopButton();
            this.serverStatus.setText(resourceBundle.getString("FacadeDesktopMainView.serverStatus.stopped.text"));
        }
        facadeServerChanged();
    }

    /**
     * Returns the live table, not a copy, so changes a caller makes to it or its model show on
     * screen at once.
     */
    public JTable getFacadeTable() {
        return facadeTable;
    }

    /**
     * Locks every config input after initServer has filled them; only the Edit button unlocks them
     * again.
     */
    private void initComponentStates() {
        applyFacadeServerChangesButton.setEnabled(false);
        serverIDTextField.setEditable(false);
        serverPortTextField.setEditable(false);
        serverHostTextField.setEditable(false);
        serverContextNameTextField.setEditable(false);
        runOnStartupCheckbox.setEnabled(false);
    }

    /**
     * Called when the server config changes and once from initServer. It copies host, ID, port,
     * path and the startup flag from the controller into the fields, then rebuilds the facade
     * table, because each facade URL contains the server URL.
     */
    public void facadeServerChanged() {
        FacadeServerConfig serverConfig = serverController.getServerConfig();

        // getHostName may need a name lookup if the socket address was created from a bare IP,
        // which can block the UI thread while it resolves.
        String hostName = serverConfig.getServerSocketAddress().getHostName();
        String serverName = serverConfig.getServerName();
        int port = serverConfig.getServerSocketAddress().getPort();
        String path = serverConfig.getFacadesPath();

        serverHostTextField.setText(hostName);
        serverIDTextField.setText(serverName);
        serverPortTextField.setText(String.valueOf(port));
        serverContextNameTextField.setText(path);
        serverURL.setText(getServerURL());
        runOnStartupCheckbox.setSelected(serverController.isLoadServerOnStartup());
        facadesChanged();
    }

    public void tableChanged(TableModelEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void facadesChanged() {
        DefaultTableModel tableModel = (DefaultTableModel) facadeTable.getModel();
        // The server URL is computed once before the loop, so every row uses the same base even if
        // the config changes during the rebuild.
        List<Facade> facades = facadeController.getFacades();
        tableModel.setRowCount(0);
        String facadeServerURL = getServerURL();

        for (int i = 0; i < facades.size(); i++) {
            Object[] obj = new Object[]{
                        facades.get(i).getFacadeName(),
                        facades.get(i).getSecuritySystemClient().getURL(),
                        facadeServerURL + "/" + facades.get(i).getFacadeName()};
            tableModel.addRow(obj);
        }
    }

    /**
     * Skips the rebuild when there are no facades; the table is then left as facadeServerChanged
     * already built it during initServer.
     */
    private void initFacades() {
        if (!facadeController.getFacades().isEmpty()) {
            facadesChanged();
        }
    }

    /**
     * Single selection means the delete and copy handlers each act on at most one row.
     */
    private void initTableSelectionModel() {
        facadeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    }

    /**
     * Puts the string on the system clipboard as plain text. The null owner means this window gets
     * no notice when another program later replaces the contents.
     */
    private void copyToClipboard(String value) {
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection data = new StringSelection(value);
        systemClipboard.setContents(data, null);
    }

    private String getServerURL() {
        FacadeServerConfig serverConfig = serverController.getServerConfig();
        String hostName = serverConfig.getServerSocketAddress().getHostName();
        int port = serverConfig.getServerSocketAddress().getPort();
        String path = serverConfig.getFacadesPath();

        return "http://" + hostName + ":" + port + path;

    }

    /**
     * Replaces the status text as given; the caller supplies the already localized wording.
     */
    public void setServerStatusTextString(String status) {
        serverStatus.setText(status);
    }
    /**
     * Returns the same bundle instance this window uses, so other views can show strings that
     * match its language.
     */
    public ResourceBundle getResourceBundle(){
        return resourceBundle;
    }
}
