/*
 * Wizard panel where the user edits command options for each location group, one group at a time.
 * finishSetup builds the widgets and fills the group combo box, through checkIntoJCB, with only
 * those groups that have a command with options. updateInfo(true) refills the combo box and, on
 * first use, builds a tree of JSectionPanels through initSections and createNewSection, with one
 * checkbox, text field or combo box per option. Switching groups or pressing Reset goes through
 * resetValues and resetSection, which reuse the existing widgets. The listeners copy widget edits
 * back into the PackageOption and mark the group changed and the frame unsaved, while the
 * resetting flag mutes them during programmatic updates.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.JSectionPanel;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.PackageCommand;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.PackageOption;

import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SetupCmdOpts extends InstallerPanel {

	/**
	 * Maps each option key, section name + "_" + option name (+ "_" + action title for actions),
	 * to the widget built for it.
	 */
	private Hashtable optComponents;
	/**
	 * Maps the same keys to the PackageOption objects; handlers find their option by the widget's
	 * name, which is set to this key. It is cleared and refilled by resetValues.
	 */
	private Hashtable componentsOpt;
	
	/**
	 * Caches action panels under "section_group" for a group's action container and
	 * "section_group_action" for each action's subsection, so revisiting a group reuses them.
	 */
	private Hashtable actionSections;
	
	/**
	 * Top-level section panel; while it is null, updateInfo builds the sections from scratch.
	 */
	private JSectionPanel cmdSections;
	/**
	 * One content panel per section index, created lazily; the last entry of CMD_SECTION_NAMES
	 * gets no slot.
	 */
	private JSectionPanel[] cmdContents;
	
	private PackageInfo pkgInfo;
	
	/**
	 * True while resetSection pushes values into widgets, so the change handlers ignore the
	 * resulting events.
	 */
	private boolean resetting = false;

	/**
	 * Group that was selected before the last combo box change.
	 */
	InstallerLocationGroup prevCurrent;
	
	private javax.swing.JButton jbReset;
	private javax.swing.JComboBox jcbGrps;
	private javax.swing.JPanel jpMain;
	private javax.swing.JScrollPane jspCenter;

	/** Creates new form SetupCmdOpts */
	public SetupCmdOpts(ResourceBundle elResource, InstallerPanel elPanel,
			Application parentFrame) {
		super(elResource, elPanel, parentFrame, "SetupCmdOpts");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.sydalor.cs.icl.rest.installer.InstallerPanel#finishSetup()
	 */
	public boolean finishSetup() {
		// Builds the widgets only once; later calls go straight to the superclass.
		if (!setupFinished) {
			JSectionPanel.setFirstRowVisible(false);
    		// Keeps jcbActionPerformed from reacting while items are added to the combo box;
    		// panelSetup and updateInfo clear it again.
    		bUpdating = true;
			
			// Forces updateInfo to rebuild the section tree for the new widgets.
			cmdSections = null;

			cmdContents = new JSectionPanel[PackageInfo.CMD_SECTION_NAMES.length-1];
			pkgInfo = parentFrame.getPkgInfo();
			optComponents = new Hashtable();
			componentsOpt = new Hashtable();
			actionSections = new Hashtable();
			initComponents();

			try {
				// since we don't know at this point which location groups have
				// options, mark the panel skippable for now; it is made
				// non-skippable below if any group has options
				this.setSkippable(true);

				jcbGrps.removeAllItems();

		        PackageCommand[] cmds = null;
		        LocationGroup[] ilg = (LocationGroup[]) logicalGrps.values().toArray(new LocationGroup[logicalGrps.size()]);
		        // Sorting makes the combo box order follow the groups' natural ordering.
		        Arrays.sort(ilg);
		        boolean bAdded = false;
		        for(int j = 0; j < ilg.length; j++) {
					current = (InstallerLocationGroup) ilg[j];
		        	
					// Stops at the first section that yields options, so each group is inserted at
					// most once. Empty groups are skipped. For example, with no options in
					// sections 0 and 1 but one in section 2, the loop ends at i=2 after the group
					// name is inserted.
					for (int i = 0; current.size() > 0 && i < PackageInfo.CMD_SECTION_NAMES.length-1 && !bAdded; i++) {
						switch (i) {
						// Index 6 holds action commands, checked action by action until one has
						// options.
						case 6: {
							if (current.getActions() != null) {
								Iterator actionIter = current.getActions().iterator();
								PackageAction pa;
								while (!bAdded && actionIter != null && actionIter.hasNext()) {
									pa = (PackageAction) actionIter.next();
									
									bAdded = checkIntoJCB(pa.getCommands());
								}
							}
						}
							break;
						case 7:
							// locations are already handled in checkIntoJCB
							break;
						default:
							bAdded = checkIntoJCB(current.getCommands(i));
							break;
						}
					}
					// Resets the flag so the next group is scanned.
					bAdded = false;
		        }
			} catch (Exception e) {
			}
		}

		return super.finishSetup();
	}

	public void panelSetup() {
		// bUpdating, set in finishSetup, stays true through this call so combo events are ignored
		// until the panel is populated.
		updateInfo();
		
		bUpdating = false;
	}
	
	/**
	 * Reset button at cell (0,0), the group combo box at (1,0) with most of the width, and the
	 * scroll pane spanning both columns below them, taking all the extra space.
	 */
	private void initComponents() {
		jpMain = new javax.swing.JPanel();
		jbReset = new javax.swing.JButton();
		jcbGrps = new javax.swing.JComboBox();
		jspCenter = new javax.swing.JScrollPane();

		setLayout(new java.awt.BorderLayout());

		setBackground(new java.awt.Color(255, 255, 255));
		setOpaque(false);
		jpMain.setLayout(new java.awt.GridBagLayout());

		jpMain.setMinimumSize(new java.awt.Dimension(369, 280));
		jpMain.setPreferredSize(new java.awt.Dimension(369, 280));
		jpMain.setOpaque(false);
		jbReset.setText("Reset");
		jbReset.setToolTipText("Reset the substitutions to their default values");
		jbReset.setMaximumSize(new java.awt.Dimension(63, 21));
		jbReset.setMinimumSize(new java.awt.Dimension(63, 21));
		jbReset.setPreferredSize(new java.awt.Dimension(63, 21));
		jbReset.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.01;
		jpMain.add(jbReset, gridBagConstraints);

		jcbGrps.setToolTipText("Choose the group to edit");
		jcbGrps.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jcbActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
		jpMain.add(jcbGrps, gridBagConstraints);

		jspCenter.setBackground(new java.awt.Color(233, 236, 233));
		jspCenter.setOpaque(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jpMain.add(jspCenter, gridBagConstraints);

		add(jpMain, java.awt.BorderLayout.CENTER);
	}

	private void jbActionPerformed(java.awt.event.ActionEvent evt) {
		resetValues(true);
	}

	private void jcbActionPerformed(java.awt.event.ActionEvent evt) {
		// Ignores selection events fired while the combo box is being filled. Otherwise it looks
		// up the chosen group by name and shows its values without restoring defaults.
		if (!bUpdating) {
			prevCurrent = current;
			current = (InstallerLocationGroup) logicalGrps.get(jcbGrps.getSelectedItem());
			resetValues(false);
		}
	}

	private void jcbKeyTyped(java.awt.event.KeyEvent evt) {
	}

	private void jckbActionPerformed(java.awt.event.ActionEvent evt) {
		if (!resetting) {
			JCheckBox tmpCkb = (JCheckBox) evt.getSource();
			PackageOption tmpCmdOpt = (PackageOption) componentsOpt.get(tmpCkb.getName());
			// The checkbox state becomes the option's enabled flag.
			tmpCmdOpt.setEnabled(tmpCkb.isSelected());
			current.setChanged(true);
			parentFrame.setSaved(false);
		}
	}

	private void jcmbActionPerformed(java.awt.event.ActionEvent evt) {
		if (!resetting) {
			JComboBox tmpCmb = (JComboBox) evt.getSource();
			PackageOption tmpCmdOpt = (PackageOption) componentsOpt.get(tmpCmb
					.getName());
			// An empty selection means the option is switched off and its value dropped; any other
			// entry is stored and enables the option.
			if (((String) tmpCmb.getSelectedItem()).equals("")) {
				tmpCmdOpt.setValue(null);
				tmpCmdOpt.setEnabled(false);
				current.setChanged(true);
			} else {
				tmpCmdOpt.setValue((String) tmpCmb.getSelectedItem());
				tmpCmdOpt.setEnabled(true);
				current.setChanged(true);
			}
			parentFrame.setSaved(false);
		}
	}

	private void jtfFocusChanged(java.awt.event.FocusEvent evt) {
		if (!resetting) {
			JTextField tmpTF = (JTextField) evt.getSource();
			PackageOption tmpCmdOpt = (PackageOption) componentsOpt.get(tmpTF.getName());
			
			if (evt.getID() == FocusEvent.FOCUS_GAINED) {
				// highlight the default value in the textfield if the field is empty and the default value isn't empty
				if (tmpCmdOpt.getDefaultValue() != null
						&& tmpTF.getText().equals("")) {
					// Selecting the whole default lets typing replace it directly.
					tmpTF.setText(tmpCmdOpt.getDefaultValue());
					tmpTF.setSelectionStart(0);
					tmpTF.setSelectionEnd(tmpCmdOpt.getDefaultValue().length());
				}
			} else if (evt.getID() == FocusEvent.FOCUS_LOST) {
				// store the entered value, or clear and disable the option if the field was emptied
				if (!tmpTF.getText().equals("")) {
					tmpCmdOpt.setValue(tmpTF.getText());
					tmpCmdOpt.setEnabled(true);
				} else if (tmpCmdOpt.isEnabled()) {
					tmpCmdOpt.setValue(null);
					tmpCmdOpt.setEnabled(false);
				}
			}
			// Any focus event outside a reset marks the group changed and the frame unsaved.
			current.setChanged(true);
			parentFrame.setSaved(false);
		}
	}
	
	private void initSections() {
		PackageCommand[] cmds = null;

		// Builds the sections for the current group only; other groups are built later by
		// resetValues when selected.
		for (int i = 0; i < PackageInfo.CMD_SECTION_NAMES.length-1; i++) {
			String name = PackageInfo.CMD_SECTION_NAMES[i];
			switch (i) {
			// Builds one subsection per action of the group, titled "group section: action", then
			// one per action of each location, titled with the location's string form. It then
			// falls into case 7's break, so the default branch never runs for index 6.
			case 6: {
				if (current.getActions() != null) {
					Iterator e = current.getActions().iterator();
					PackageAction pa;
					while (e != null && e.hasNext()) {
						pa = (PackageAction) e.next();
						createNewSection(pa.getCommands(), name, 
								new StringBuffer().append(current.getName()).append(" ").append(name).append(": ").append(pa.getName()).toString(),
								pa,
								i);
					}
				}
				if (current.getLocations() != null) {
					Iterator el = current.iterator();
					Location l;
					while (el.hasNext()) {
						l = (Location) el.next();
						if (l != null && l.getActions() != null) {
							Iterator e = l.getActions().iterator();
							PackageAction pa;
							while (e != null && e.hasNext()) {
								pa = (PackageAction) e.next();
								createNewSection(pa.getCommands(), name, 
										new StringBuffer().append(l).append(" ").append(name).append(": ").append(pa.getName()).toString(),
										pa,
										i);
							}
						}
					}
				}
			}
			case 7: {
				break;
			}
			default:
				createNewSection(current.getCommands(i), name, null, null, i);
			}
		}
	}

	/**
	 * Only commands with at least one option get UI, and any such command makes the panel
	 * non-skippable. The section panel for index i is created and registered in cmdSections the
	 * first time it is needed.
	 */
	private void createNewSection(PackageCommand[] cmds, String name, String actionName, PackageAction pa, int i) {
		JSectionPanel tmpJSP = cmdContents[i];
		if (cmds == null) return;
		int k;
		for (int j = 0; j < cmds.length; j++) {
			PackageOption[] pco = cmds[j].getPkgCmdOpts();
			
			if (pco != null && pco.length > 0) {
				setSkippable(false);
				String tmpCmdName = new StringBuffer().append(name).append(cmds[j].getValue()).toString();

				// The section's description is taken from the first command that has options.
				if (tmpJSP == null) {
				tmpJSP = cmdContents[i] = new JSectionPanel();
				tmpJSP.setOpaque(false);
					cmdSections.createSection(name, name,
							cmds[j].getDescription() != null ? cmds[j]
									.getDescription() : new StringBuffer()
									.append("Expand to edit commands in the ")
									.append(name).append(" section.").toString(),
							getTitlePnl().getBackground(), cmdContents[i]);
					if (actionName != null && pa != null)
						actionSections.put(new StringBuffer().append(name).append("_").append(current.getName()).toString(), tmpJSP);
				}
				// For actions, each group gets its own container, swapped into the same top-level
				// section with setSectionPnl, so switching groups shows only that group's actions.
				// Each action's subsection inside it is created once and reused.
				if (actionName != null && pa != null) {
					if (!actionSections.containsKey(new StringBuffer().append(name).append("_").append(current.getName()).toString())) {
						tmpJSP = cmdContents[i] = new JSectionPanel();
						tmpJSP.setOpaque(false);

						tmpJSP.setBackground(getTitlePnl().getBackground());
						cmdSections.setSectionPnl(name, tmpJSP);

						actionSections.put(new StringBuffer().append(name).append("_").append(current.getName()).toString(), tmpJSP);
					} else {
						tmpJSP = cmdContents[i] = (JSectionPanel) actionSections.get(new StringBuffer().append(name).append("_").append(current.getName()).toString());
						cmdSections.setSectionPnl(name, tmpJSP);
					}

					if (!actionSections.containsKey(new StringBuffer().append(name).append("_").append(current.getName()).append("_").append(pa.getName()).toString())) {
						tmpJSP = new JSectionPanel();
						tmpJSP.setOpaque(false);

						cmdContents[i].createSection(
							actionName, actionName,
							pa.getTooltip() != null ? pa.getTooltip() : new StringBuffer()
										.append("Expand to edit the commands for ")
										.append(pa.getName()).append(".").toString(),
							getTitlePnl().getBackground(), tmpJSP);
						actionSections.put(new StringBuffer().append(name).append("_").append(current.getName()).append("_").append(pa.getName()).toString(), tmpJSP);
					} else {
						tmpJSP = (JSectionPanel) actionSections.get(new StringBuffer().append(name).append("_").append(current.getName()).append("_").append(pa.getName()).toString());
					}
				}
				
				// The subsection id is the section name joined directly to the command value, with
				// no separator.
				tmpJSP.createSection(tmpCmdName, cmds[j].getValue(),
					cmds[j].getDescription() != null ? cmds[j].getDescription()
						: new StringBuffer()
								.append("Expand to edit the options for ")
								.append(cmds[j].getValue()).append(".")
								.toString(), getTitlePnl().getBackground());

				for (k = 0; k < pco.length; k++) {
					
					// The action title is appended so that options with the same name under
					// different actions get distinct keys. For example, section "S", option "v"
					// and action title "G S: A" give the key "S_v_G S: A"; without an action the
					// key is "S_v".
					String tmpName = new StringBuffer().append(pco[k].getName()).append(actionName != null ? new StringBuffer().append("_").append(actionName).toString() : "").toString();
					componentsOpt.put(new StringBuffer().append(name).append(
							"_").append(tmpName).toString(), pco[k]);

					if (pco[k].getType().equalsIgnoreCase("boolean")) {
						// if it's boolean then add a checkbox
						JCheckBox tmpCkb = tmpJSP.addCheckBox(pco[k].getName(),
								pco[k].isEnabled(), pco[k].getDescription(),
								false);
						tmpCkb.setName(new StringBuffer().append(name).append(
								"_").append(tmpName).toString());
						optComponents.put(new StringBuffer().append(name)
								.append("_").append(tmpName).toString(), tmpCkb);
						tmpCkb.addActionListener(
							new java.awt.event.ActionListener() {
								public void actionPerformed(java.awt.event.ActionEvent evt) {
									jckbActionPerformed(evt);
								}
							}
						);
					} else if (pco[k].getType().equalsIgnoreCase("string")) {
						// if it's string then add a text field
						JTextField tmpTF = tmpJSP.addTextField(pco[k].getName(),
								pco[k].getDescription());
						// Enabled options show their stored value only when it differs from the
						// default, and otherwise show the default. Disabled options start empty.
						if (pco[k].isEnabled()) {
							if (pco[k].getValue() != null
									&& !pco[k].getValue().equals(
											pco[k].getDefaultValue())) {
								tmpTF.setText(pco[k].getValue());
							} else {
								tmpTF.setText(pco[k].getDefaultValue());
							}
						}
						tmpTF.setName(new StringBuffer().append(name).append(
								"_").append(tmpName).toString());
						optComponents.put(new StringBuffer().append(name)
								.append("_").append(tmpName).toString(), tmpTF);
						tmpTF.addFocusListener(
							new java.awt.event.FocusListener() {
								public void focusLost(FocusEvent evt) {
									jtfFocusChanged(evt);
								};
								
								public void focusGained(FocusEvent evt) {
									jtfFocusChanged(evt);
								};
							}
						);
					} else if (pco[k].getType().equalsIgnoreCase("choice")) {
						JComboBox tmpCMB = tmpJSP.addComboBox(pco[k].getName(),
								pco[k].getChoices(), pco[k].getDescription(),
								pco[k].isChoiceEditable());
						tmpCMB.setName(new StringBuffer().append(name).append(
								"_").append(tmpName).toString());
						optComponents.put(new StringBuffer().append(name)
								.append("_").append(tmpName).toString(), tmpCMB);
						
						if (pco[k].isEnabled()) {
							if (pco[k].getValue() != null
									&& !pco[k].getValue().equals(
											pco[k].getDefaultValue())) {
								tmpCMB.setSelectedItem(pco[k].getValue());
								// an editable combo box may not contain a custom value yet
								if (tmpCMB.isEditable() && !tmpCMB.getSelectedItem().equals(pco[k].getValue())) {
									insertIntoJCB(pco[k].getValue(), tmpCMB, null);
								}
							} else {
								tmpCMB.setSelectedItem(pco[k].getDefaultValue());
							}
						} else {
							// The empty entry is the state that jcmbActionPerformed treats as
							// disabled.
							tmpCMB.setSelectedItem("");
						}

						// The listener is added after the initial selection, so setting up the
						// widget does not write back into the option.
						tmpCMB.addActionListener(
								new java.awt.event.ActionListener() {
									public void actionPerformed(java.awt.event.ActionEvent evt) {
										jcmbActionPerformed(evt);
									}
									public void focusGained(FocusEvent evt) {
									};
								}
							);
					}
				}
			}
		}
	}

	private void resetValues(boolean toDefaults) {
		// Rebuilt below from the current group's options, so handlers find only options that are
		// currently shown.
		componentsOpt.clear();
		for (int i = 0; i < PackageInfo.CMD_SECTION_NAMES.length-1; i++) {
			String name = PackageInfo.CMD_SECTION_NAMES[i];
			switch (i) {
			// The action section is swapped to the group's cached container and its widgets are
			// reset, or built when the group has no container yet.
			case 6: {
				boolean actionVisible = false;
				if (current.getActions() != null) {
					Iterator e = current.getActions().iterator();
					PackageAction pa;
					while (e != null && e.hasNext()) {
						pa = (PackageAction) e.next();
						if (actionSections.containsKey(new StringBuffer().append(name).append("_").append(current.getName()).toString())) {
							actionVisible = true;
							cmdSections.setSectionPnl(name, (JSectionPanel) actionSections.get(new StringBuffer().append(name).append("_").append(current.getName()).toString()));
							resetSection(
									pa.getCommands(),
									name, 
									new StringBuffer().append(current.getName()).append(" ").append(name).append(": ").append(pa.getName()).toString(),
									i,
									toDefaults);
						} else {
							actionVisible = true;
							createNewSection(
									pa.getCommands(),
									name, 
									new StringBuffer().append(current.getName()).append(" ").append(name).append(": ").append(pa.getName()).toString(),
									pa,
									i);
						}
					}
				}
				if (current.getLocations() != null) {
					// bSwitchedSectionsDone records that the existing container was swapped in and
					// reset by a location action. bCreatingSection records that this group's
					// location actions are being built fresh, so the later ones keep building
					// instead of resetting.
					boolean bSwitchedSectionsDone = false;
					boolean bCreatingSection = false;
					Iterator el = current.iterator();
					while (el.hasNext()) {
						Location l = (Location) el.next();
						if (l != null && l.getActions() != null) {
							Iterator e = l.getActions().iterator();
							PackageAction pa;
							while (e != null && e.hasNext()) {
								pa = (PackageAction) e.next();
								if (!bSwitchedSectionsDone && !bCreatingSection && actionSections.containsKey(new StringBuffer().append(name).append("_").append(current.getName()).toString())) {
									cmdSections.setSectionPnl(name, (JSectionPanel) actionSections.get(new StringBuffer().append(name).append("_").append(current.getName()).toString()));
									resetSection(
											pa.getCommands(),
											name, 
											new StringBuffer().append(l).append(" ").append(name).append(": ").append(pa.getName()).toString(),
											i,
											toDefaults);
									bSwitchedSectionsDone = true;
									actionVisible = true;
								} else {
									if (!bSwitchedSectionsDone) {
										bCreatingSection = true;
										createNewSection(
												pa.getCommands(),
												name, 
												new StringBuffer().append(l).append(" ").append(name).append(": ").append(pa.getName()).toString(),
												pa,
												i);
										actionVisible = true;
									} else if (actionSections.containsKey(new StringBuffer().append(name).append("_").append(current.getName()).toString())) {
										actionVisible = true;
										break;
									}
								}
							}
						}
					}
				}
				// Hides the action section for groups with neither group nor location actions,
				// then falls into case 7's break.
				cmdSections.setSectionVisible(name, actionVisible);
			}
			case 7: {
				break;
			}
			default:
				resetSection(current.getCommands(i), name, null, i, toDefaults);
			}
		}
	}
	
	private void resetSection(PackageCommand[] cmds, String name, String actionName, int i, boolean toDefaults) {
		if (cmds == null) return;
		// Set before any widget changes and cleared at the end, so the handlers do not treat these
		// updates as user edits.
		resetting = true;
		for (int j = 0; cmds != null && j < cmds.length; j++) {
			PackageOption[] pco = cmds[j].getPkgCmdOpts();

			if (pco != null && pco.length > 0) {
				setSkippable(false);
				String tmpCmdName = new StringBuffer().append(name).append(cmds[j].getValue()).toString();

				// For plain commands, a missing widget for the first option means this command's
				// section was never built for the group, so it is built before its widgets are
				// looked up.
				if (actionName == null && optComponents.get(new StringBuffer().append(name)
						.append("_").append(pco[0].getName()).toString()) == null) {
					createNewSection(new PackageCommand[] { cmds[j] }, name, null, null, i);
				}

				for (int k = 0; k < pco.length; k++) {
					String tmpName = new StringBuffer().append(pco[k].getName()).append(actionName != null ? new StringBuffer().append("_").append(actionName).toString() : "").toString();
					componentsOpt.put(new StringBuffer().append(name).append(
							"_").append(tmpName).toString(), pco[k]);

					// Restoring defaults drops the stored value and sets the enabled flag back to
					// its default.
					if (toDefaults) {
						pco[k].setValue(null);
						pco[k].setEnabled(pco[k].getEnabledDefault());
					}
					
					if (pco[k].getType().equalsIgnoreCase("boolean")) {
						// if it's boolean then set the checkbox
						JCheckBox tmpCkb = (JCheckBox) optComponents
								.get(new StringBuffer().append(name).append("_")
										.append(tmpName).toString());
						if (toDefaults) pco[k]
								.setEnabled(pco[k].getEnabledDefault());
						tmpCkb.setSelected(pco[k].isEnabled());
					} else if (pco[k].getType().equalsIgnoreCase("string")) {
						// if it's string then update the text field
						JTextField tmpTF = (JTextField) optComponents.get(new StringBuffer()
								.append(name).append("_").append(tmpName).toString());
						// A stored value wins only when defaults are not being restored. Otherwise
						// an enabled option shows its default, and anything else is cleared. For
						// example, with toDefaults true and an option enabled by default with
						// default "x", the field shows "x".
						if (!toDefaults && pco[k].isEnabled() && pco[k].getValue() != null) {
							tmpTF.setText(pco[k].getValue());
						} else if (pco[k].isEnabled() && pco[k].getDefaultValue() != null) {
							tmpTF.setText(pco[k].getDefaultValue());
						} else {
							tmpTF.setText("");
						}
					} else if (pco[k].getType().equalsIgnoreCase("choice")) {
						JComboBox tmpCMB = (JComboBox) optComponents
								.get(new StringBuffer().append(name).append("_").append(tmpName).toString());
						if (!toDefaults && pco[k].isEnabled() && pco[k].getValue() != null) {
							tmpCMB.setSelectedItem(pco[k].getValue());
						} else if (pco[k].isEnabled() && pco[k].getDefaultValue() != null) {
							tmpCMB.setSelectedItem(pco[k].getDefaultValue());
						} else {
							// Index -1 leaves the combo box with no selection.
							tmpCMB.setSelectedIndex(-1);
						}
					}
				}
			}
		}
		
		resetting = false;
	}

	public Object getInfo() {
		// This panel has no info of its own and forwards the previous panel's.
		return previousPanel.getInfo();
	}
	
	public void updateInfo(boolean loading) {
		// Suppresses combo box events while the groups are reloaded and the selection is set.
		bUpdating = true;
		super.updateInfo(loading);
		if (loading) {
			// Captured before finishSetup can run, so the refill below happens only if the widgets
			// already existed; a fresh finishSetup has just filled the combo box itself.
			boolean setupFinished = this.setupFinished;
			boolean bDoInit = false;
			
			// With no group chosen or no section tree yet, the tree is built below instead of
			// refreshed.
			if (current == null || cmdSections == null) bDoInit = true;
			if (jcbGrps == null) {
				try {
					// invokeAndWait blocks until finishSetup has finished on the event dispatch
					// thread, so jcbGrps exists afterwards.
					SwingUtilities.invokeAndWait(
						new Runnable() {
							public void run() {
								finishSetup();
							}
						}
					);
				} catch (Exception e) {
					
				}
			}
	        if (setupFinished) {
	        	jcbGrps.removeAllItems();

		        PackageCommand[] cmds = null;
		        LocationGroup[] ilg = (LocationGroup[]) logicalGrps.values().toArray(new LocationGroup[logicalGrps.size()]);
		        Arrays.sort(ilg);
		        boolean bAdded = false;
		        for(int j = 0; j < ilg.length; j++) {
					current = (InstallerLocationGroup) ilg[j];
		        	
					for (int i = 0; current.size() > 0 && i < PackageInfo.CMD_SECTION_NAMES.length-1 && !bAdded; i++) {
						switch (i) {
							case 6: {
								if (current.getActions() != null) {
									Iterator actionIter = current.getActions().iterator();
									PackageAction pa;
									while (!bAdded && actionIter != null && actionIter.hasNext()) {
										pa = (PackageAction) actionIter.next();
										
										bAdded = checkIntoJCB(pa.getCommands());
									}
								}
							}
								break;
							case 7:
								// locations are already handled in checkIntoJCB
								break;
							default:
								bAdded = checkIntoJCB(current.getCommands(i));
								break;
						}
					}
					bAdded = false;
		        }
	        }

			// only build the option sections if some group has options to edit
			if (!isSkippable()) {
				// The first listed group becomes current; its selection fires no reset because
				// bUpdating is still true.
				current = (InstallerLocationGroup) logicalGrps.get(jcbGrps.getItemAt(0));
				jcbGrps.setSelectedItem(current.getName());
				if (bDoInit) {
					cmdSections = new JSectionPanel(true);
					cmdSections.setOpaque(false);
					cmdSections.setBackground(getTitlePnl().getBackground());
					jspCenter.setViewportView(cmdSections);
					initSections();
					// Matches the section tree's width to the viewport so it fits without
					// scrolling sideways.
					cmdSections.setSize(jspCenter.getViewport().getWidth(), cmdSections.getHeight());
				} else if (current != null) {
					// An existing tree is refreshed in place from the stored values.
					resetValues(false);
				}
			}
		}
		bUpdating = false;
	}

	/**
	 * Returns true once the current group's name has been inserted into jcbGrps. That happens at
	 * the first command with options, found first among the given commands and then among the
	 * action commands of each location; a hit also makes the panel non-skippable.
	 */
	private boolean checkIntoJCB(PackageCommand[] cmds) {
		boolean bAdded = false;
		PackageOption[] pco = null;
		if (cmds != null) {
			for (int h = 0; !bAdded && h < cmds.length; h++) {
				pco = cmds[h].getPkgCmdOpts();
				if (pco != null && pco.length > 0) {
					setSkippable(false);
					insertIntoJCB(current.getName(), jcbGrps, null);
					bAdded = true;
					break;
				}
			}
		}
		// Runs for every call that found nothing among the given commands, so location actions are
		// scanned for each section index of the group.
		if (current.getLocations() != null && !bAdded) {
			Iterator el = current.iterator();
			while (!bAdded && el.hasNext()) {
				Location l = (Location) el.next();
				if (l != null && l.getActions() != null) {
					Iterator locActionIter = l.getActions().iterator();
					PackageAction pa;
					while (!bAdded && locActionIter != null && locActionIter.hasNext()) {
						pa = (PackageAction) locActionIter.next();
						
						cmds = pa.getCommands();
						if (cmds != null) {
							for (int h = 0; !bAdded && h < cmds.length; h++) {
								pco = cmds[h].getPkgCmdOpts();
								if (pco != null && pco.length > 0) {
									setSkippable(false);
									insertIntoJCB(current.getName(), jcbGrps, null);
									bAdded = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		
		return bAdded;
	}
}
