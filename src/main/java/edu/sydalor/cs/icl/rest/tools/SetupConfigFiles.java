/*
 * Builds a wizard panel that shows each configuration file of the current package as an expandable
 * section. Each file section holds a nested section per substitution, whose fields edit its
 * description, type, defaults, boolean values and choices. panelSetup and updateInfo create
 * sections from the package header, and updateInfo also drops sections for files the header no
 * longer lists. Edits return through focus-lost and action listeners to updateSub, which finds the
 * owning config file and substitution from container names and writes the value into the
 * PackageInfo model. The component names set in setupConfigFile are the shared keys that
 * controlVisible and updateSub both depend on.
 */
package edu.sydalor.cs.icl.rest.tools;

import edu.sydalor.cs.icl.rest.swing.JSectionPanel;
import edu.sydalor.cs.icl.rest.util.PackageConfigFile;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.PackageSub;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A panel for editing config file substitutions for a PackageInfo object.
 */
public class SetupConfigFiles extends WizardPanel {

	/** Creates new form SetupConfigFiles */
	public SetupConfigFiles(ResourceBundle elResource, WizardPanel elPanel, ReSTPackager parentFrame) {
		super(elResource, elPanel, parentFrame);
		pkgInfo = parentFrame.getPkgInfo();
	}

	/**
	 * Package model being edited; updateInfo replaces it with the parent frame's current
	 * PackageInfo, so later edits go to that model.
	 */
	PackageInfo pkgInfo = null;

	public boolean finishSetup() {
		// Builds the components only while setupFinished is false, so repeated calls don't
		// recreate the section panel; the returned result always comes from the superclass.
		if (!setupFinished) {
			// Add any other code to initialize panel here
			initComponents();
			jsecPnlConfigFiles.useSectionPadding(true);
		}

		return super.finishSetup();
	}

	/**
	 * Always returns false without reading script.
	 */
	public boolean importFile(String script) {
		return false;
	}

	public boolean exportFile(String location) {
		return false;
	}

	/**
	 * Reconciles the sections with the header's config files, keyed by remote file string: files
	 * without a section get a new one, and existing sections are kept as they are, so their fields
	 * keep their state.
	 */
	public void updateInfo(boolean loading) {
		super.updateInfo(loading);
		pkgInfo = ((ReSTPackager) parentFrame).getPkgInfo();
		Hashtable ht = jsecPnlConfigFiles.getSections();

		// Add in any new config files into the gui
		ArrayList cf = pkgInfo.getHeader().getConfigfiles();
		// Collects the remote file names seen in this pass; the removal loop below keeps only
		// sections whose key appears here.
		ArrayList<String> matches = new ArrayList<String>(ht.size());
		if (cf != null && ht != null) {
			Iterator i = cf.iterator();
			while (i.hasNext()) {
				PackageConfigFile pcf = (PackageConfigFile) i.next();
				String name = pcf.getRemotefile().toString();
				matches.add(name);
				if (!ht.containsKey(name)) {
					JSectionPanel tmpJSP = new JSectionPanel();
					jsecPnlConfigFiles.createSection(name, name, "Expand to edit the substitutions for " + pcf.getRemotefile(),
							tmpJSP);
					setupConfigFile(pcf, tmpJSP);
				}
			}
		}

		// remove any gui items that are no longer in the package file
		if (ht != null) {
			// When the header yields no config files, matches stays empty and every section is
			// removed.
			boolean mEmpty = matches.isEmpty();
			for (Enumeration e = ht.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (mEmpty || !matches.contains(name)) {
					jsecPnlConfigFiles.removeSection(name);
				}
			}
		}
	}

	/**
	 * Creates one section per config file without checking for existing ones, keyed by the config
	 * file's own string form and titled with its remote file.
	 */
	public void panelSetup() {
		ArrayList cf = pkgInfo.getHeader().getConfigfiles();
		if (cf != null) {
			Iterator i = cf.iterator();
			while (i.hasNext()) {
				PackageConfigFile pcf = (PackageConfigFile) i.next();
				JSectionPanel tmpJSP = new JSectionPanel();
				jsecPnlConfigFiles.createSection(pcf.toString(), pcf.getRemotefile().toString(),
						"Expand to edit the substitutions for " + pcf.getRemotefile(), tmpJSP);
				setupConfigFile(pcf, tmpJSP);
			}
		}
	}

	/**
	 * Returns no data object; edits are written straight into pkgInfo by updateSub.
	 */
	public Object getInfo() {
		return null;
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code
	// ">//GEN-BEGIN:initComponents
	private void initComponents() {
		jscrPnlCofigfiles = new javax.swing.JScrollPane();
		jsecPnlConfigFiles = new edu.sydalor.cs.icl.rest.swing.JSectionPanel();

		setLayout(new java.awt.GridBagLayout());

		setOpaque(false);
		jscrPnlCofigfiles.setBackground(new java.awt.Color(255, 255, 255));
		jscrPnlCofigfiles.setAutoscrolls(true);
		jsecPnlConfigFiles.setName("ConfigFiles");
		jsecPnlConfigFiles.setOpaque(false);
		jscrPnlCofigfiles.setViewportView(jsecPnlConfigFiles);

		// With fill BOTH and both weights at 1.0, the scroll pane takes all spare space in the
		// grid bag layout.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jscrPnlCofigfiles, gridBagConstraints);

	}// </editor-fold>//GEN-END:initComponents

	/**
	 * A combo box change first re-runs controlVisible, so the fields for the new type appear
	 * before the value is stored; check boxes skip that step.
	 */
	private void jcbActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jcbActionPerformed
		if (evt.getSource() instanceof javax.swing.JComboBox) {
			controlVisible((javax.swing.JComboBox) evt.getSource());
		}
		updateSub((Component) evt.getSource());
	}// GEN-LAST:event_jcbActionPerformed

	private void jtfActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jtfNameActionPerformed
		updateSub((Component) evt.getSource());
	}// GEN-LAST:event_jtfNameActionPerformed

	final void jtfFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfNameFocusLost
		updateSub((Component) evt.getSource());
	}// GEN-LAST:event_jtfNameFocusLost

	private JSectionPanel setupConfigFile(PackageConfigFile pcf, JSectionPanel tmpJSP) {
		tmpJSP.setOpaque(false);
		ArrayList subs = pcf.getSub();
		JTextField jtfTmp = null;
		for (Iterator j = subs.iterator(); j.hasNext();) {
			PackageSub ps = (PackageSub) j.next();
			String psName = ps.getName();
			// For a config file whose string is cfg and a substitution port, the section is named
			// cfg_port, which updateSub later splits at the first underscore into cfg and port.
			tmpJSP.createSection(pcf.toString() + "_" + psName, psName,
					"The token that will be substituted in the file. This token should not contain any spaces or special characters.");
			// The field names used here (_description, _type, _string, text, boolean-truevalue,
			// boolean-falsevalue, choice, choice-ckb) are what controlVisible and updateSub match
			// on, so renaming one means changing both.
			jtfTmp = tmpJSP.addTextField("_description", "Description: ", ps.getDescription(),
					"A description of what this particular substitution does in the configuration file.");
			jtfTmp.setBackground(getRequiredComponentColor());
			jtfTmp.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent evt) {
					jtfFocusLost(evt);
				}
			});
			JComboBox tmpcmb = tmpJSP.addComboBox("_type", "Type: ", new String[] { "string", "boolean", "choice", "text" },
					"<html><body>What type of substitution is this?<br>" + "Valid types are <ul>"
							+ "<li>string (one line of text)</li>" + "<li>option (chosen from a list)</li>" + "<li>text (multiple lines of text)</li>"
							+ "<li>boolean (true/false)</li></ul></body></html>", false);
			// Falls back to string when the substitution has no type; a stored type is lowercased
			// to match the combo entries.
			String selItm = "string";
			if (ps.getType() != null) {
				selItm = ps.getType().toLowerCase();
			}
			// The selection is set before the action listener is attached, so filling the panel
			// neither calls updateSub nor marks the package unsaved.
			tmpcmb.getModel().setSelectedItem(selItm);
			tmpcmb.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					jcbActionPerformed(evt);
				}
			});
			jtfTmp = tmpJSP.addTextField("_string", "Default: ", ps.getDefaultValue(), "The default value is not displayed nor customizable in the installer.");
			jtfTmp.setBackground(getRequiredComponentColor());
			jtfTmp.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent evt) {
					jtfFocusLost(evt);
				}
			});
			// The text area and the _string field show and edit the same default value;
			// controlVisible shows the area only for type text and hides the field in that case.
			JTextArea jtaTmp = tmpJSP.addTextArea("text", "Default: ", ps.getDefaultValue(),
					"The default value used if no customized version provided by the user.");
			jtaTmp.setBackground(getRequiredComponentColor());
			jtaTmp.setOpaque(true);
			jtaTmp.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent evt) {
					jtfFocusLost(evt);
				}
			});

			jtfTmp = tmpJSP.addTextField("boolean-truevalue", "True Value: ", ps.getTruevalue(), "<html><body>The value to subsitute if type is boolean and the<br>" + "checkbox is selected. This may contain an empty string.</body></html>");
			jtfTmp.setBackground(getRequiredComponentColor());
			jtfTmp.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent evt) {
					jtfFocusLost(evt);
				}
			});
			jtfTmp = tmpJSP.addTextField("boolean-falsevalue", "False Value: ", ps.getFalsevalue(),
					"The value to subsitute if type is boolean and the checkbox is not selected. This may contain an empty string.");
			jtfTmp.setBackground(getRequiredComponentColor());
			jtfTmp.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent evt) {
					jtfFocusLost(evt);
				}
			});

			// Joins choices with commas and no trailing comma, so [a, b, c] becomes a,b,c; a null
			// or empty array leaves the field empty.
			StringBuffer sb = new StringBuffer();
			String[] tca = ps.getChoices();
			if (tca != null && tca.length > 0) {
				int k = 0;
				for (; k < tca.length - 1; k++) {
					sb.append(tca[k]).append(',');
				}
				sb.append(tca[k]);
			}
			jtfTmp = tmpJSP.addTextField("choice", "Choices: ", sb.toString(), "A comma separated list of possbile choices for this substitution.");
			jtfTmp.setBackground(getRequiredComponentColor());
			jtfTmp.setVisible(selItm.equals("choice"));
			jtfTmp.addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusLost(java.awt.event.FocusEvent evt) {
					jtfFocusLost(evt);
				}
			});
			JCheckBox jcx = tmpJSP.addCheckBox("choice-ckb", "Allow User Customizations of Choices", ps.isChoiceEditable(),
					"<html><body>If the type is choice and this attribute is set to true then the user may choose <br>" + "from the list of options or substitute their own value for this substitution. <br>"
							+ "If this attribute is false or not declared, the user is restricted to the given choices.</body></html>", true);
			jcx.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					jcbActionPerformed(evt);
				}
			});
			jcx.setVisible(selItm.equals("choice"));

			// Applies the full visibility rule once all fields exist, overriding the individual
			// setVisible calls above.
			controlVisible(tmpcmb);
		}
		return tmpJSP;
	}

	/**
	 * Shows a sibling of the combo box when its name starts with the selected type, ignoring case,
	 * or contains an underscore, and hides every unnamed sibling. For boolean, boolean-truevalue
	 * and boolean-falsevalue stay visible along with _description, _type and _string, while text,
	 * choice and choice-ckb are hidden.
	 */
	private void controlVisible(JComboBox jcbTmp) {
		Component c[] = jcbTmp.getParent().getComponents();
		String selItem = jcbTmp.getModel().getSelectedItem().toString();
		for (int i = 0; i < c.length; i++) {
			if (c[i].getName() == null || (!(c[i].getName().toLowerCase().startsWith(selItem.toLowerCase()) || c[i].getName().indexOf('_') != -1))) {
				c[i].setVisible(false);
			} else {
				// _string is the only underscore name that can be hidden here, and only for type
				// text, where the text area takes its place.
				c[i].setVisible(!c[i].getName().equals("_string") || !selItem.equals("text"));
			}
		}
	}

	/**
	 * This updates the PackageInfo DB with any changes in the gui.
	 *
	 * @param c The Component that has changed
	 */
	public void updateSub(Component c) {
		String value = null;
		boolean bvalue = false;

		// Every call marks the package unsaved, even a focus loss that changed nothing.
		parentFrame.setSaved(false);

		// Text components and combo boxes supply value; a check box supplies only bvalue and
		// leaves value null.
		if (c instanceof javax.swing.text.JTextComponent) {
			JTextComponent tmpJTF = (JTextComponent) c;
			value = tmpJTF.getText();
		} else if (c instanceof javax.swing.JComboBox) {
			JComboBox jcb = (JComboBox) c;
			value = jcb.getModel().getSelectedItem().toString();
		} else if (c instanceof javax.swing.JCheckBox) {
			bvalue = ((JCheckBox) c).isSelected();
		}

		// Get the something_filename
		Container container = c.getParent();
		String cName = c.getName();
		String tmpName = container.getName();

		// Climbs from the parent to the first ancestor whose name is non-null and differs from the
		// component's own; if the top is reached, ____ is used instead, which splits into an empty
		// file name and ___.
		while ((tmpName == null || (cName != null && cName.equals(tmpName))) && container != null) {
			container = container.getParent();
			if (container == null) {
				tmpName = "____";
			} else {
				tmpName = container.getName();
			}
		}

		// With limit 2 the split cuts only at the first underscore, so tmps[1] keeps the rest of
		// the name, underscores included.
		String tmps[] = tmpName.split("_", 2);
		// Get the sub String name
		String subAttribute = c.getName();
		ArrayList configfiles = pkgInfo.getHeader().getConfigfiles();

		Hashtable subs = null;

		// Reuses the cached config file when its package file string matches; otherwise scans the
		// header list, leaving lastCfg on the first match, or on the last entry when none matches.
		if (lastCfg != null && lastCfg.getPackagefile().toString().equals(tmps[0])) {
			subs = lastCfg.getSubHash();
		} else {
			for (Iterator e = configfiles.iterator(); e.hasNext() && subs == null;) {
				lastCfg = (PackageConfigFile) e.next();
				if (lastCfg.toString().equals(tmps[0])) {
					subs = lastCfg.getSubHash();
				}
			}
		}

		// Looks up the substitution by name in the config file's hash, falling back to a new
		// PackageSub when the name is absent.
		PackageSub tmpSub = (PackageSub) subs.get(tmps[1]);
		if (tmpSub == null) {
			tmpSub = new PackageSub();
		}

		// Dispatches on the component name set in setupConfigFile; text and _string both write the
		// default value.
		if (subAttribute.equals("_name")) {
			tmpSub.setName(value);
		} else if (subAttribute.equals("_description")) {
			tmpSub.setDescription(value);
		} else if (subAttribute.equals("text") || subAttribute.equals("_string")) {
			tmpSub.setDefaultValue(value);
		} else if (subAttribute.equals("_type")) {
			tmpSub.setType(value);
		} else if (subAttribute.equals("boolean-truevalue")) {
			tmpSub.setTruevalue(value);
		} else if (subAttribute.equals("boolean-falsevalue")) {
			tmpSub.setFalsevalue(value);
		} else if (subAttribute.equals("choice")) {
			// Splits at every comma, so a,b,c becomes three choices and an empty field becomes one
			// empty choice.
			tmpSub.setChoices(value.split(","));
		} else if (subAttribute.equals("choice-ckb")) {
			tmpSub.setChoiceEditable(bvalue);
		}
	}

	// <editor-fold defaultstate="collapsed" desc=" Variables declaration
	// ">//GEN-BEGIN:variables
	private javax.swing.JScrollPane jscrPnlCofigfiles;
	private edu.sydalor.cs.icl.rest.swing.JSectionPanel jsecPnlConfigFiles;
	// End of variables declaration//GEN-END:variables

	// Cache for the most recently used PackageConfigFile
	PackageConfigFile lastCfg = null;
}
