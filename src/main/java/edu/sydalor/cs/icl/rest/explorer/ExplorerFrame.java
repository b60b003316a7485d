/*
 * Builds the explorer's main Swing window: a location box with a Go button on top, an ExplorerPane
 * in the centre, and a status label and progress bar below, with View menu items that choose how
 * the pane shows its content. The constructor creates a per-user .rest directory, selects the path
 * of registry.xml in it, and starts two SwingWorker tasks, one parsing the registry and one
 * loading the pane from the selected location. Background code reports progress through
 * updateStatusText and setStatusMax, which queue changes on the event dispatch thread, and reads
 * the registry through getRegistry, which waits for the parsing task.
 */
package edu.sydalor.cs.icl.rest.explorer;

import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Owns the menu state and relays the user's choices to the ExplorerPane; in this class the pane's
 * view and display are changed only through switchMenuItems.
 */
public class ExplorerFrame
		extends javax.swing.JFrame {
	
	// Reference to the ExplorerPane
	private ExplorerPane vpiPnl;
	
	/**
	 * Written by setupRegistry on the registry worker's thread or by setRegistry, and read through
	 * getRegistry, which waits for that worker while this is still null.
	 */
	protected Registry registry;
	
	/**
	 * Task that runs setupRegistry; getRegistry joins it once and then clears it, so later calls
	 * return the stored value without waiting.
	 */
	SwingWorker regiWorker;
	// Components
	private javax.swing.JButton jbGo;
	/**
	 * Editable location box whose selected string is what refreshExplorer loads; insertItemIntoJCB
	 * keeps its entries unique ignoring case, newest first.
	 */
	private javax.swing.JComboBox jcbLocation;
	/**
	 * The three display check boxes act as one exclusive choice: switchMenuItems re-selects the
	 * clicked one and clears the other two.
	 */
	private javax.swing.JCheckBoxMenuItem jcbmiViewFunctions;
	private javax.swing.JCheckBoxMenuItem jcbmiViewRegLocs;
	private javax.swing.JCheckBoxMenuItem jcbmiViewServers;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortBandwidth;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortDataFormat;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortIPaddr;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortLatency;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortName;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortNumProcessors;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortSpeed;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortStatus;
	private javax.swing.JCheckBoxMenuItem jcbmiViewSortWorkload;
	private javax.swing.JLabel jlLocation;
	private javax.swing.JLabel jlStatusText;
	private javax.swing.JMenu jmFile;
	private javax.swing.JMenu jmHelp;
	private javax.swing.JMenu jmProbViewSort;
	private javax.swing.JMenu jmSvrViewSort;
	private javax.swing.JMenu jmView;
	private javax.swing.JMenuBar jmbMain;
	private javax.swing.JMenuItem jmiExit;
	private javax.swing.JMenuItem jmiHelpAbout;
	private javax.swing.JPanel jpLocationBar;
	private javax.swing.JPanel jpStatusBar;
	/**
	 * Driven by the value codes of updateStatusText; the constructor starts it in indeterminate
	 * mode.
	 */
	private javax.swing.JProgressBar jpbStatus;
	/**
	 * These radio items share no ButtonGroup, so switchMenuItems deselects the others by hand.
	 */
	private javax.swing.JRadioButtonMenuItem jrbmiViewColumn;
	private javax.swing.JRadioButtonMenuItem jrbmiViewIcon;
	private javax.swing.JRadioButtonMenuItem jrbmiViewList;
	private javax.swing.JSeparator jsepDisplay;
	private javax.swing.JSeparator jsepView;
	
	/**
	 * Order matters: components exist before the progress bar and location box are touched, and
	 * the pane is created and added before either worker starts, so refreshExplorer finds vpiPnl
	 * set.
	 */
	public ExplorerFrame(String[] args) {
		super("ReST Explorer");
		// The Mac OS properties and the system look and feel are set before any component is
		// built; any failure leaves the default look and feel in place.
		try {
			System.setProperty("dock:name", "ReST Explorer");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "ReST Explorer");
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.antialiasing", "true");
			
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception exc){}//ignore errors - just use default
		
		// Path of registry.xml inside the per-user .rest directory, such as
		// <home>/.rest/registry.xml where the separator is a slash; it becomes the first location
		// the explorer loads.
		String registryLocation = System.getProperty("user.home")+System.getProperty("file.separator")+".rest"+
			System.getProperty("file.separator")+"registry.xml";
		
		File rfile = new File(System.getProperty("user.home")+System.getProperty("file.separator")+".rest");
		// The directory is created only when absent; mkdir reports failure by returning false,
		// which is ignored, as is any exception.
		if(!rfile.exists())
			try{
				rfile.mkdir();
			}catch(Exception exc){
			}
		initComponents();
		// The bar starts busy so it shows activity during the initial load.
		jpbStatus.setIndeterminate(true);
		// Puts the registry path at the top of the location box and selects it, replacing the
		// placeholder selection made in initComponents.
		insertItemIntoJCB(registryLocation);
		
		Dimension screenRes = getToolkit().getScreenSize();
		// Overrides the 400x300 bounds from initComponents with three quarters of the screen,
		// centred: on a 1920x1080 screen the frame is 1440x810 at (240, 135).
		setSize((int)(screenRes.width*.75), (int)(screenRes.height*.75));
		setLocation((int)((screenRes.width - screenRes.width*.75)*.5), (int)((screenRes.height - (int)(screenRes.height*.75))*.5));
		
		vpiPnl = new ExplorerPane();
		vpiPnl.setVisible(true);
		getContentPane().add(vpiPnl, BorderLayout.CENTER);
		this.show();
		
		// The two tasks are started back to back and run concurrently; code in the refresh that
		// needs the registry has to go through getRegistry, which waits for this task.
		regiWorker = new SwingWorker(){
			public Object construct(){
				setupRegistry();
				return null;
			}
		};
		regiWorker.start();
		SwingWorker worker = new SwingWorker(){
			public Object construct() {
				refreshExplorer(false);
				return null;
			}
		};
		worker.start();
		
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
	}
	
	/**
	 * Runs on the registry worker's thread; getRegistry sees the result after it has joined that
	 * worker.
	 */
	public void setupRegistry(){
		// prep and parse the registry
		ReSTDocumentParser parser = new ReSTDocumentParser();
	         
		this.registry = parser.RegistryParser();
		
		// Drop the parser reference
		parser = null;
		// Only a request to the JVM to collect the discarded parser.
		System.gc();
	}
	
	/**
	 * Builds every widget and wires its listeners: menu choices go through jmViewActionPerformed
	 * to switchMenuItems, edits in the location box to insertItemIntoJCB, and Go to a background
	 * refresh.
	 */
	private void initComponents() {
		jpLocationBar = new javax.swing.JPanel();
		jlLocation = new javax.swing.JLabel();
		jcbLocation = new javax.swing.JComboBox();
		jbGo = new javax.swing.JButton();
		jpStatusBar = new javax.swing.JPanel();
		jlStatusText = new javax.swing.JLabel();
		jpbStatus = new javax.swing.JProgressBar();
		jmbMain = new javax.swing.JMenuBar();
		jmFile = new javax.swing.JMenu();
		jmiExit = new javax.swing.JMenuItem();
		jmView = new javax.swing.JMenu();
		jrbmiViewColumn = new javax.swing.JRadioButtonMenuItem();
		jrbmiViewIcon = new javax.swing.JRadioButtonMenuItem();
		jrbmiViewList = new javax.swing.JRadioButtonMenuItem();
		jsepDisplay = new javax.swing.JSeparator();
		jcbmiViewFunctions = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewServers = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewRegLocs = new javax.swing.JCheckBoxMenuItem();
		jsepView = new javax.swing.JSeparator();
		jmSvrViewSort = new javax.swing.JMenu();
		jcbmiViewSortName = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortIPaddr = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortDataFormat = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortSpeed = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortNumProcessors = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortStatus = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortWorkload = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortBandwidth = new javax.swing.JCheckBoxMenuItem();
		jcbmiViewSortLatency = new javax.swing.JCheckBoxMenuItem();
		jmProbViewSort = new javax.swing.JMenu();
		jmHelp = new javax.swing.JMenu();
		jmiHelpAbout = new javax.swing.JMenuItem();
		
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		// Closing the window ends the JVM in exitForm, alongside the EXIT_ON_CLOSE setting.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
			
		});
		
		jpLocationBar.setLayout(new java.awt.GridBagLayout());
		
		jpLocationBar.setMinimumSize(new java.awt.Dimension(30, 30));
		// The 22-pixel preferred height keeps the bar one row high in BorderLayout.NORTH, which
		// stretches it to the full width anyway.
		jpLocationBar.setPreferredSize(new java.awt.Dimension(100000, 22));
		jlLocation.setHorizontalAlignment(SwingConstants.CENTER);
		jlLocation.setText("Location:");
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new java.awt.Insets(2, 4, 2, 0);
		jpLocationBar.add(jlLocation, gridBagConstraints1);
		
		jcbLocation.setEditable(true);
		// Set before the action listener is attached, so it does not reach insertItemIntoJCB; the
		// constructor replaces it with the registry path.
		jcbLocation.setSelectedItem("registry.example:9060");
		jcbLocation.setNextFocusableComponent(jbGo);
		jcbLocation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jcbLocationActionPerformed(evt);
			}
		});
		
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		// Only the combo box has horizontal weight, so it takes all spare width between the label
		// and Go.
		gridBagConstraints2.weightx = 1.0;
		jpLocationBar.add(jcbLocation, gridBagConstraints2);
		
		jbGo.setText("Go");
		jbGo.setNextFocusableComponent(jcbLocation);
		// Go reacts to mouse clicks and hands the refresh to a background worker.
		jbGo.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jbGoMouseClicked(evt);
			}
			
		});
		
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.insets = new java.awt.Insets(2, 0, 2, 4);
		jpLocationBar.add(jbGo, gridBagConstraints3);
		
		getContentPane().add(jpLocationBar, java.awt.BorderLayout.NORTH);
		
		jpStatusBar.setLayout(new BoxLayout(jpStatusBar, BoxLayout.X_AXIS));
		
		jlStatusText.setMaximumSize(new java.awt.Dimension(32765, 16));
		jlStatusText.setPreferredSize(new java.awt.Dimension(jpStatusBar.getSize().width - 100, 16));
		jpStatusBar.add(jlStatusText);
		
		jpbStatus.setMaximumSize(new java.awt.Dimension(100, 16));
		jpbStatus.setPreferredSize(new java.awt.Dimension(100, 16));
		jpStatusBar.add(jpbStatus);
		
		getContentPane().add(jpStatusBar, java.awt.BorderLayout.SOUTH);
		
		jmFile.setText("File");
		jmiExit.setText("Exit");
		jmiExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmiExitActionPerformed(evt);
			}
		});
		
		jmFile.add(jmiExit);
		
		jmbMain.add(jmFile);
		
		jmView.setText("View");
		jmView.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
		});
		
		jrbmiViewColumn.setText("Column");
		// Column is disabled, and switchMenuItems maps no view to its text, so it never changes
		// the pane.
		jrbmiViewColumn.setEnabled(false);
		jrbmiViewColumn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
			
		});
		
		jmView.add(jrbmiViewColumn);
		
		// Icon starts selected and Registry Locations starts checked; refreshExplorer later aligns
		// both groups with the pane's own current view and display.
		jrbmiViewIcon.setSelected(true);
		jrbmiViewIcon.setText("Icon");
		jrbmiViewIcon.setActionCommand("IconView");
		jrbmiViewIcon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
			
		});
		
		jmView.add(jrbmiViewIcon);
		
		jrbmiViewList.setText("List");
		jrbmiViewList.setActionCommand("ListView");
		jrbmiViewList.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
			
		});
		
		jmView.add(jrbmiViewList);
		
		jmView.add(jsepDisplay);
		
		jcbmiViewFunctions.setToolTipText("View all the problems available");
		jcbmiViewFunctions.setActionCommand("DisplayFunctions");
		// switchMenuItems dispatches on the label text, not the action command, so these labels
		// and that method must change together.
		jcbmiViewFunctions.setLabel("Functions");
		jcbmiViewFunctions.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
			
		});
		
		jmView.add(jcbmiViewFunctions);
		
		jcbmiViewServers.setToolTipText("All the servers available");
		jcbmiViewServers.setActionCommand("DisplayServers");
		jcbmiViewServers.setLabel("Servers");
		jcbmiViewServers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
			
		});
		
		jmView.add(jcbmiViewServers);
		
		jcbmiViewRegLocs.setSelected(true);
		jcbmiViewRegLocs.setText("Registry Locations");
		jcbmiViewRegLocs.setToolTipText("View the registry locations");
		jcbmiViewRegLocs.setActionCommand("DisplayServers");
		jcbmiViewRegLocs.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jmViewActionPerformed(evt);
			}
		});
		
		jmView.add(jcbmiViewRegLocs);
		
		jmView.add(jsepView);
		
		// Each sort item keeps the enabled state fixed here, and none has a listener, so choosing
		// one changes only its own check mark.
		jmSvrViewSort.setLabel("Sort");
		jmSvrViewSort.setAutoscrolls(true);
		jcbmiViewSortName.setText("Name");
		jcbmiViewSortName.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortName);
		
		jcbmiViewSortIPaddr.setSelected(true);
		jcbmiViewSortIPaddr.setText("IP Address");
		jmSvrViewSort.add(jcbmiViewSortIPaddr);
		
		jcbmiViewSortDataFormat.setText("Data Format");
		jcbmiViewSortDataFormat.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortDataFormat);
		
		jcbmiViewSortSpeed.setText("Speed");
		jcbmiViewSortSpeed.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortSpeed);
		
		jcbmiViewSortNumProcessors.setText("Number of Processors");
		jcbmiViewSortNumProcessors.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortNumProcessors);
		
		jcbmiViewSortStatus.setText("Status");
		jcbmiViewSortStatus.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortStatus);
		
		jcbmiViewSortWorkload.setText("Workload");
		jcbmiViewSortWorkload.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortWorkload);
		
		jcbmiViewSortBandwidth.setText("Bandwidth");
		jcbmiViewSortBandwidth.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortBandwidth);
		
		jcbmiViewSortLatency.setText("Latency");
		jcbmiViewSortLatency.setEnabled(false);
		jmSvrViewSort.add(jcbmiViewSortLatency);
		
		jmView.add(jmSvrViewSort);
		
		jmProbViewSort.setText("Sort");
		jmProbViewSort.setAutoscrolls(true);
		jmProbViewSort.setEnabled(false);
		jmView.add(jmProbViewSort);
		
		jmbMain.add(jmView);
		
		jmHelp.setText("Help");
		jmiHelpAbout.setText("About");
		jmiHelpAbout.setEnabled(false);
		jmHelp.add(jmiHelpAbout);
		
		jmbMain.add(jmHelp);
		
		setJMenuBar(jmbMain);
		
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// The constructor replaces these bounds after this method returns.
		setBounds((screenSize.width-400)/2, (screenSize.height-300)/2, 400, 300);
	}
	
	private void jmViewActionPerformed(java.awt.event.ActionEvent evt) {
		// The event source is the menu item itself, which switchMenuItems inspects.
		switchMenuItems(evt.getSource());
		
	}
	
	/**
	 * refreshExplorer must not run on the event dispatch thread, because it calls
	 * SwingUtilities.invokeAndWait, which throws there; the worker keeps it off that thread and
	 * keeps the window responsive while loading.
	 */
	final void jbGoMouseClicked(java.awt.event.MouseEvent evt) {
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				refreshExplorer(false);
				return null;
			}
		};
		worker.start();
		worker = null;
		
	}
	
	private void jcbLocationActionPerformed(java.awt.event.ActionEvent evt) {
		// An entry typed or picked in the box is added to the list if new and then selected;
		// loading it waits for Go.
		insertItemIntoJCB((String) ((JComboBox)evt.getSource()).getSelectedItem());
	}
	
	private void jmiExitActionPerformed(java.awt.event.ActionEvent evt) {
		// The action command defaults to the item text, so the Exit item matches this test and
		// ends the JVM.
		if(evt.getActionCommand().equals("Exit"))
			System.exit(0);
	}
	
	final void  exitForm(java.awt.event.WindowEvent evt) {
		System.exit(0);
	}
	
	public static void main(String args[]) {
		
		ExplorerFrame frame = new ExplorerFrame(args);
		frame.show();
	}
	
	/* sets the status bar 
	 */
	public void setStatusMax(final String text, final int max){
		// Both arguments are optional: null text keeps the label and a max below zero keeps the
		// bar's maximum; the change runs later on the event dispatch thread, so worker threads may
		// call this.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(text != null)
					jlStatusText.setText(text);
				if(max > -1)
					jpbStatus.setMaximum(max);
			}
		});
	}
	
	/**
	 *sets the status bar
	 */
	public void updateStatusText(final int value){
		// Leaves the label text unchanged and applies the value code described below.
		this.updateStatusText(null, value);
	}
	/**
	 * This method allows the caller (e.g. the network thread) to cause changes to 
	 * the interface from outside the event dispatch thread.  The method will schedule
	 * a run to be executed on the dispatch thread.  The schedule may incur a delay, but
	 * if so it will be temporary.
	 * @param text the text label to place on the status bar
	 * @param value determines the state of the status bar.  -1 means it is indeterminate.
	 * -2 means that the bar is determinate but that the value should not change from its
	 * current value.  -3 means that the bar should revert to its stopped state using the full
	 * location box string.  Any other non-negative value is treated as the new value of the bar. 
	 */
	public void updateStatusText(final String text, final int value){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(text != null)
					jlStatusText.setText(text);
				// Codes below -3 match no branch and change nothing; value 5 sets the bar to 5
				// without leaving indeterminate mode, while -3 stops the bar, shows the selected
				// location as the text and resets the bar to 0.
				if(value > -1)
					jpbStatus.setValue(value);
				else if(value == -1)
					jpbStatus.setIndeterminate(true);
				else if(value == -2)
					jpbStatus.setIndeterminate(false);
				else if(value == -3){
					jpbStatus.setIndeterminate(false);
					jlStatusText.setText((String)jcbLocation.getSelectedItem());
					jpbStatus.setValue(0);
				}
			}
		});
	}
	
	public void refreshExplorer(boolean direct){
		// A null or empty location ends the refresh before any status change, so the bar stays as
		// it was.
		if((String)jcbLocation.getSelectedItem() == null ||
			((String)jcbLocation.getSelectedItem()).equals(""))
				return;
		
		String urlString = ((String)jcbLocation.getSelectedItem());
		// Puts the bar in busy mode while the pane reads from the location.
		updateStatusText("Reading from "+urlString, -1);
		
		if(vpiPnl!=null)
			vpiPnl.refreshExplorer(urlString, this);
		// Queued after the load call, this realigns the menu marks with the view and display the
		// pane now reports; because switchMenuItems also calls setView and setDisplay, it
		// reapplies them to the pane.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(vpiPnl.getCurrentView() == vpiPnl.ICON)
					switchMenuItems(jrbmiViewIcon);
				else if(vpiPnl.getCurrentView() == vpiPnl.LIST)
					switchMenuItems(jrbmiViewList);
				
				if(vpiPnl.getCurrentDisplay() == vpiPnl.SERVERS)
					switchMenuItems(jcbmiViewServers);
				else if(vpiPnl.getCurrentDisplay() == vpiPnl.FUNCTIONS)
					switchMenuItems(jcbmiViewFunctions);
				else if(vpiPnl.getCurrentDisplay() == vpiPnl.REGILOCS)
					switchMenuItems(jcbmiViewRegLocs);
			}
		});
		try{
			// Blocks the calling worker until the pane has resized on the event dispatch thread;
			// interruption or an exception inside the task is ignored.
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){
					vpiPnl.setUpSize();
				}
			});
		}catch(Exception exc){/*don't care*/}
	}
	
	private void insertItemIntoJCB(String str){
		ComboBoxModel cModel = jcbLocation.getModel();
		// The scan compares every entry ignoring case and does not stop early; with 'Host:1'
		// already listed, 'host:1' is not inserted but is still selected as typed.
		boolean newItem = true;
		for(int i = 0; i < cModel.getSize(); i++)
			newItem = newItem && !((String)cModel.getElementAt(i)).equalsIgnoreCase(str);
		
		if(newItem)
			jcbLocation.insertItemAt(str, 0);
		jcbLocation.setSelectedItem(str);
	}
	
	void switchMenuItems(Object source){
		// The radio item matching the source is checked and the rest unchecked, which also
		// re-checks an item the user has just cleared by clicking it again.
		if(source instanceof javax.swing.JRadioButtonMenuItem){
			Component mItems[] = jmView.getMenuComponents();
			for(int i = 0; i < jmView.getMenuComponentCount(); i++){
				if(mItems[i] instanceof javax.swing.JRadioButtonMenuItem)
					if(!mItems[i].equals(source))
						((JRadioButtonMenuItem)mItems[i]).setSelected(false);
					else{
						((JRadioButtonMenuItem)mItems[i]).setSelected(true);
						// The view is chosen by label text; 'Column' matches neither branch and
						// leaves the view unchanged.
						if(((JRadioButtonMenuItem)mItems[i]).getText().equals("Icon"))
							vpiPnl.setView(vpiPnl.ICON);
						else if(((JRadioButtonMenuItem)mItems[i]).getText().equals("List"))
							vpiPnl.setView(vpiPnl.LIST);
					}
			}
		}
		else if (source instanceof javax.swing.JCheckBoxMenuItem){
			// A JCheckBoxMenuItem flips its own state before the action fires, so the source is
			// forced back to selected and the other two are cleared, keeping exactly one display
			// checked.
			JCheckBoxMenuItem temp = (JCheckBoxMenuItem)source;
			if(temp.getText().equalsIgnoreCase("Functions")){
				temp.setSelected(true);
				jcbmiViewServers.setSelected(false);
				jcbmiViewRegLocs.setSelected(false);
				vpiPnl.setDisplay(vpiPnl.FUNCTIONS);
			}
			else if(temp.getText().equalsIgnoreCase("Servers")){
				temp.setSelected(true);
				jcbmiViewFunctions.setSelected(false);
				jcbmiViewRegLocs.setSelected(false);
				vpiPnl.setDisplay(vpiPnl.SERVERS);
			}
			else if(temp.getText().equalsIgnoreCase("Registry Locations")){
				temp.setSelected(true);
				jcbmiViewServers.setSelected(false);
				jcbmiViewFunctions.setSelected(false);
				vpiPnl.setDisplay(vpiPnl.REGILOCS);
			}
		}
		// Resizing is queued in every case, including sources that matched no branch.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				vpiPnl.setUpSize();
			}
		});
	}
	
	/**
	 * When the registry is unset and the worker is still referenced, waits for it once; if parsing
	 * left the registry null, later calls return null without waiting.
	 */
	public Registry getRegistry(){
		if(registry == null){
			if(regiWorker != null){
				regiWorker.join();
				regiWorker = null;
			}
		}
		return this.registry;
	}
	
	/**
	 * Replaces the registry directly; a value set while the worker is still running is overwritten
	 * when setupRegistry finishes.
	 */
	public void setRegistry(Registry reg){
		registry = reg;
	}
}
