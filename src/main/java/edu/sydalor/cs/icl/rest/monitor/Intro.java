/*
 * Shows a startup window with an image, a progress bar driven by setText, and a login panel that
 * appears only when the viewer supplies an empty password. Done and DoneMutex signal the end of
 * the login step. When a password is already known, doIntro sets Done to 1 and wakes waiters at
 * once; otherwise actionPerformed does so when the user submits. Submission then shrinks and
 * recentres the window and calls the viewer's finishStartup.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * @file Intro.java
 *
 */
public class Intro extends JFrame implements ActionListener {
  /**
   * Heights used for centring the window, with and without the login panel.
   */
  private static int HEIGHT_PASS = 345;
  private static int HEIGHT_NO_PASS = 265;
  /**
   * Other threads can wait on DoneMutex; Done is set to 1 before each notifyAll.
   */
  public Object DoneMutex = new Object();
  public int Done = 0;
  Dimension dim;
  JButton actionButton;
  JLabel jl = null;
  JPanel loginPanel;
  JPasswordField user_passwd;
  JTextField user_name;
  String PassString = "Password";
  String UserString = "User";
  String passwd;
  String title = "Start loading.....";
  String user;
  Toolkit toolkit = Toolkit.getDefaultToolkit();
  Viewer myViewer;
  int windowHeight = 340;
  int windowWidth = 384;

  private JProgressBar progressBar;

  public Intro(Viewer elViewer) {
    super("");
    myViewer = elViewer;
    user = myViewer.getUser();
    passwd = myViewer.getPasswd();
    Image introImage = Viewer.getImage(Viewer.INTRO_IMG_ID);
    if (introImage != null) jl = new JLabel(new ImageIcon(introImage));
    doIntro();
  }

  /**
   * Returns the planned height rather than the frame's laid-out size.
   */
  public int getHeight() {
    return windowHeight;
  }

  public String getPasswd() {
    return passwd;
  }

  public void setText(String t, int i) {
    // The bar's range is 0 to Viewer.MAXSERVERS, so i is shown as a share of that maximum.
    progressBar.setValue(i);
    progressBar.setString(t);
    repaint();
  }

  public String getUser() {
    return user;
  }

  public void setViewer(Viewer elViewer) {
    myViewer = elViewer;
    user = myViewer.getUser();
    passwd = myViewer.getPasswd();
    Image introImage = Viewer.getImage(Viewer.INTRO_IMG_ID);
    if (introImage != null) jl = new JLabel(new ImageIcon(introImage));
    // Old components are removed before doIntro adds a fresh image, progress bar and login panel.
    getContentPane().removeAll();
    doIntro();
    requestFocus();
  }

  public int getWidth() {
    return windowWidth;
  }

  public void actionPerformed(ActionEvent e) {
    // Enter in the user-name field has command "name" and is ignored. The Login button, whose
    // command is its text, and Enter in the password field both proceed.
    if (!e.getActionCommand().equals("name")) {
      Done = 1;
      synchronized (DoneMutex) {
        DoneMutex.notifyAll();
      }
      user = user_name.getText();
      passwd = new String(user_passwd.getPassword());
      // Shrinks and recentres; on a 1920x1080 screen, x = 960 - 192 = 768 and y = 540 - 132 = 408.
      windowHeight = HEIGHT_NO_PASS;
      setSize(windowWidth, windowHeight);
      setLocation(dim.width / 2 - windowWidth / 2,
                  dim.height / 2 - windowHeight / 2);
      myViewer.finishStartup();
    }
  }

  public void cleanUp() {

    setVisible(false);
    removeAll();
  }

  public void doIntro() {
    Done = 0;
    Container cp = getContentPane();
    // Null layout: each part gets a fixed position and size, all 384 wide: the image at 0 to 220,
    // the progress bar at 220 to 242, and the login panel at 242 to 322.
    cp.setLayout(null);

    dim = toolkit.getScreenSize();
    if (jl == null) {
      jl = new JLabel("image loading failed");
    }

    jl.setLocation(0, 0);
    jl.setSize(384, 220);
    jl.setBorder(BorderFactory.createEtchedBorder());
    cp.add(jl);

    JPanel process = new JPanel(new GridLayout(1, 1));
    progressBar = new JProgressBar(0, Viewer.MAXSERVERS);
    progressBar.setValue(0);
    progressBar.setBorderPainted(true);
    progressBar.setStringPainted(true);
    progressBar.setString(title);
    JPanel CoJb = new JPanel(new BorderLayout());
    CoJb.add(progressBar, BorderLayout.CENTER);
    process.add(CoJb);
    CoJb.setBorder(BorderFactory.createEtchedBorder());
    process.setLocation(0, 220);
    process.setSize(384, 22);
    cp.add(process);

    JPanel loginPanel = login();
    loginPanel.setLocation(0, 242);
    loginPanel.setSize(384, 80);

    // An empty password means the user must log in, so the panel and its listeners are added.
    // Otherwise login is skipped and waiters are released immediately.
    if (passwd.equals("")) {
      windowHeight = HEIGHT_PASS;
      cp.add(loginPanel);
      actionButton.addActionListener(this);

      user_name.setActionCommand("name");
      user_name.addActionListener(this);

      user_passwd.setActionCommand("passwd");
      user_passwd.addActionListener(this);
    }
    else {
      windowHeight = HEIGHT_NO_PASS;
      Done = 1;
      synchronized (DoneMutex) {
        DoneMutex.notifyAll();
      }
    }

    pack();

    setLocation(dim.width / 2 - windowWidth / 2,
                dim.height / 2 - windowHeight / 2);
    // Prefills the known user name and puts focus on the password field.
    user_name.setText(user);
    user_passwd.grabFocus();
  }

  public void finalize() throws Throwable {
    myViewer = (Viewer) null;
    setVisible(false);
    removeAll();
    super.finalize();
  }

  public JPanel login() {
    // The new fields replace the previous ones, and actionPerformed reads credentials from these.
    user_name = new JTextField(10);
    user_passwd = new JPasswordField(10);

    JLabel label4 = new JLabel(UserString + ": ");
    label4.setLabelFor(user_name);
    JLabel label5 = new JLabel(PassString + ": ");
    label5.setLabelFor(user_passwd);

    actionButton = new JButton("Login");

    JPanel textControlsPane = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    textControlsPane.setLayout(gridbag);

    JLabel[] labels = {
        label4, label5};
    JTextField[] textFields = {
        user_name, user_passwd};
    addLabelTextRows(labels, textFields, gridbag, textControlsPane);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1.0;
    gridbag.setConstraints(actionButton, c);
    textControlsPane.add(actionButton);

    textControlsPane.setBorder(
        BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder("Login"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    return textControlsPane;
  }

  public void windowOpened(WindowEvent e) {}

  private void addLabelTextRows(JLabel[] labels, JTextField[] textFields,
                                GridBagLayout gridbag, Container container) {
    GridBagConstraints c = new GridBagConstraints();

    // RELATIVE makes each label the next-to-last cell, and REMAINDER ends the row with its field,
    // so each pair takes one row. Only the fields stretch horizontally.
    c.anchor = GridBagConstraints.EAST;
    int numLabels = labels.length;
    for (int i = 0; i < numLabels; i++) {
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.0;
      gridbag.setConstraints(labels[i], c);
      container.add(labels[i]);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      gridbag.setConstraints(textFields[i], c);
      container.add(textFields[i]);
    }
  }
}
