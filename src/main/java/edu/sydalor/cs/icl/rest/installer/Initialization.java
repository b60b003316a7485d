package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.comm.ReSTComm;
import edu.sydalor.cs.icl.rest.comm.ReSTTextUserInfo;
import edu.sydalor.cs.icl.rest.comm.ReSTUserInfo;
import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.ThreadPool;

import java.awt.GridBagConstraints;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Main installation page for the Installer.  All of the location installations happen here
 * which is why this is the busiest page of all.  This page is mainly responsible for moving
 * the installation process along, but is also responsible for passing passwords and ssh keys
 * to the ssh client which is invoked for SSH Jobs.
 */
public class Initialization extends InstallerPanel implements InstallerInfo, Runnable{

    /**
     * The location information provided by the previous panel.
     */
    private Hashtable locationsInfo;
    
    /**
     * The locations registry.  This will keep track of where all the packages are
     * installed which is what allows us to perform upgrades and reinstalls.
     */
    private final Registry regi;

    /**
     * The package that is being installed.
     */
    private final PackageInfo pkgi;

    /**
     * Whether this thread is running.
     */
    private boolean running = false;

    /**
     * The parent communications object.
     */
    private ReSTComm comm = null;
    
    /**
     * The communications thread.
     */
    public Thread commThread = null;
    
    private JList jlSvrStatusLst;
    private JPanel jpBody;
    private JScrollPane jspServerStatus;
    
    /**
     * The initialization constructor.
     * 
     * @param elResource    The internationalization resource bundle.
     * @param elPanel       The previous panel within the installer.
     * @param parentFrame   The parent frame of the installer.
     */
	public Initialization(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame){
		super(elResource, elPanel, parentFrame, "Initialization");
		this.regi = parentFrame.getRegistry();
        this.pkgi = parentFrame.getPkgInfo();
	}

    /**
     * Creates the components and starts the wheels in motion.
     * 
     * @return Whether the initialization completed successfully.
     */
    @Override
    public boolean finishSetup() {
        // The guard stops a second visit from registering the package header again or rebuilding
        // the components.
        if(!setupFinished){
            locationsInfo = (Hashtable)previousPanel.getInfo();
            regi.addPackageHeader(pkgi.getHeader());
            if(!parentFrame.isHeadless()){
                initComponents();
                //Since this page MUST run, we lock down the next button.
                nextEnabled = false;

                //listen for close cells
                Enumeration locInfos = masterListData.elements();
                // Each location listens for the renderer's "cancel" property.
                // InstallerLocInfo.propertyChange acts only when the new value matches its
                // hashCode or its toString.
                while(locInfos.hasMoreElements())
                    ((LocCellRenderer)jlSvrStatusLst.getCellRenderer())
                        .addPropertyChangeListener(
                            "cancel", 
                            (InstallerLocInfo)locInfos.nextElement()
                        );
            }
        }
        return super.finishSetup();
    }

    /**
     * Sets up the thread the is used to handle the long-running
     * communications for this panel.
     */
    @Override
    public void panelSetup() {
        // The installation runs on its own thread so the Swing thread is not blocked; run()
        // disables Next again before it starts working.
        commThread = new Thread(this);
        commThread.setPriority(Thread.NORM_PRIORITY);
        commThread.start();
    }
    
    private void initComponents() {

        jpBody = new javax.swing.JPanel();
        jspServerStatus = new javax.swing.JScrollPane();
        jlSvrStatusLst = new javax.swing.JList(masterListData);

        setLayout(new java.awt.BorderLayout());

        setBackground(new java.awt.Color(255, 255, 255));
        setMinimumSize(new java.awt.Dimension(423, 340));
        setPreferredSize(new java.awt.Dimension(423, 340));
        setOpaque(false);

        jpBody.setLayout(new java.awt.GridBagLayout());

        jpBody.setMinimumSize(new java.awt.Dimension(369, 280));
        jpBody.setPreferredSize(new java.awt.Dimension(369, 280));
        jpBody.setOpaque(false);

        jspServerStatus.setOpaque(false);

        jlSvrStatusLst.setCellRenderer(new LocCellRenderer());
        jlSvrStatusLst.setOpaque(false);
        jspServerStatus.setViewportView(jlSvrStatusLst);

        java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        jpBody.add(jspServerStatus, gridBagConstraints);

        add(jpBody, java.awt.BorderLayout.CENTER);

    }

 /**
 * This panel doesn't provide any information for other panels.  This does not mean that the
 * panel is worthless but rather that there is no need to provide the information after this
 * panel visited.
 * @return  null
 */
 public Object getInfo(){return null;}

 /**
 * Collects the locations shown in the master list.
 * @return  A list of the locations in the process of being installed.
 */
 public InstallerLocInfo[] getLocs(){
     Object[] tmp = masterListData.toArray();
     InstallerLocInfo[] tmpInfo = new InstallerLocInfo[tmp.length];
     for(int i = 0; i < tmp.length; i++)
         tmpInfo[i] = (InstallerLocInfo)tmp[i];
     return tmpInfo;
 }
        
 /**
  * Accessor method for the ssh keys that can be used for installations.
  * @return The configured ssh keys, or the registry's keys when running
  * headless without configured keys.
  */
 @Override
 public String[] getSSHKeys(){
     // With a window, keys always come from the comma-separated "sshKeys" entry, so "a,b" gives
     // {"a","b"}. Headless without that entry, the registry's keys are used.
     if(locationsInfo.containsKey("sshKeys") || !parentFrame.isHeadless())
         return ((String)locationsInfo.get("sshKeys")).split(",");
     else if(parentFrame.isHeadless())
         return (String[])regi.getKeys().toArray(new String[regi.getKeys().size()]);
     else
         return null;
 }
    
   /**
    * Accessor method for the ssh known hosts that can be used for installations.
    */
    public String getKnownHosts(){
        // The known hosts from the previous panel take precedence over the registry's.
        if(locationsInfo.containsKey("sshKnownHosts"))
            return (String)locationsInfo.get("sshKnownHosts");
        else
            return regi.getKnownhosts();
    }
    

    /**
     * Accessor method for the password that can be used for installations, if
     * needed.  If the password is not needed, ignore the returned output.
     * @param message The message that will be passed to the Installer.
     * @return  The password of the person installing the package provided they
     * clicked on Ok.  Otherwise, returns null, as it should.
     */
     @Override
    public char[] getPassword(String message){
        PwdInputDialog pid = new PwdInputDialog(
            parentFrame.getWizardFrame(), message, true
        );
        // A cancelled or closed dialog yields null rather than an empty password.
        int go = pid.getInput();
        if(go == PwdInputDialog.OK_OPTION)
           return pid.getPwd();
        else
            return null;
    }

   /**
    * The installation thread that runs in the background
    */
    @Override
    public void run(){
        if(!parentFrame.isHeadless())
            parentFrame.getWizardFrame().enableNext(nextEnabled);
        running = true;
        // The body runs at most once: a missing setting breaks out, and a completed pass ends with
        // stopThis().
        while(running){
            String rcn = null;
            // All three ReSTComm settings must be present. If any is missing, the thread ends
            // without installing and Next stays disabled.
            if(locationsInfo.containsKey("ReSTCommName"))
                rcn = (String)locationsInfo.get("ReSTCommName");
            else
                break;
            Class[] rcpcs = null;
            if(locationsInfo.containsKey("ReSTCommParamCs"))
                rcpcs = (Class[])locationsInfo.get("ReSTCommParamCs");
            else
                break;
            Object[] rcps = null;
            if(locationsInfo.containsKey("ReSTCommParams"))
                rcps = (Object[])locationsInfo.get("ReSTCommParams");
            else
                break;
            //load and construct the communications object
            ClassLoader loader = getClass().getClassLoader();
            Class tmpObject;
            Constructor tmpConst;
            try{
                // The class name, parameter types and arguments must match a public constructor.
                // Any failure prints the trace and returns, leaving Next disabled.
                tmpObject = loader.loadClass(rcn);
                tmpConst = tmpObject.getConstructor(rcpcs);
                this.comm = (ReSTComm)tmpConst.newInstance(rcps);
            }catch(Exception e){
                e.printStackTrace();
                return;
            } 
            //If this is headless, do not create any graphical components.
            comm.setHeadless(parentFrame.isHeadless());
            //without a window, passwords and passphrases are read from the console
            if(parentFrame.isHeadless())
                comm.setAuthenticationObject(new ReSTTextUserInfo());
            //set the delete temporary preference.
            comm.setDeleteTempFiles(
                !elPreferences.get(
                    "archiveOutput","true"
                ).equalsIgnoreCase("true")
            );
            //for all of the authentication groups collect passwords
            Enumeration authGroups = authGrps.elements();
            while(authGroups.hasMoreElements()){
                InstallerLocationGroup ilg = 
                    (InstallerLocationGroup)authGroups.nextElement();
                // Each authentication group gets one user-info object. Every location in that
                // group reads the same object in InstallerLocInfo.run, so the locations share its
                // credentials.
                ReSTUserInfo gui = (ReSTUserInfo) comm.newAuthenticationObject();
                ReSTUserInfo.setParent(parentFrame.getWizardFrame());
                ilg.setPasswordObject(gui);
            }
            //begin preparing the ThreadPool for installation
            int numFM = 0, numTotal = 0;
            InstallerLocationGroup grp;
            Enumeration logicalGroups = logicalGrps.elements();
            while(logicalGroups.hasMoreElements()){
                grp = (InstallerLocationGroup)logicalGroups.nextElement();
                // numTotal counts locations across all groups and numFM counts groups that already
                // have a filemaster. 25 locations with 2 filemasters gives a pool of 12; 7
                // locations gives 7.
                numTotal += grp.size();
                if(grp.getFilemaster() != null)
                    numFM++;
            }
            PackageInfo pkg = parentFrame.getPkgInfo();
            PackageHeader hdr = pkg.getHeader();
            JarFile jf = parentFrame.getPackageJar();
            //for totals of 10 or less, we allocate numTotal,
            //otherwise the bound is 10 + numFM
            ThreadPool tp = new ThreadPool(
                numTotal > 10?10 + numFM:numTotal
            );
            comm.setDartInfo(hdr.getDartServer(), 
                hdr.getDartPort(), hdr.getDartProject()
            );
            comm.setDartTrack(hdr.getDartTrack());
            //Start the package installation for each group.
            Enumeration groupEnum = logicalGrps.elements();
            while(groupEnum.hasMoreElements()){
                grp = (InstallerLocationGroup)groupEnum.nextElement();
                //there is a logical chance that the group will not have any locations
                if(!grp.isEmpty()){
                    // The first location is the fallback for both roles.
                    InstallerLocInfo li = (InstallerLocInfo) grp.get(0);
                    //if the group has no File master and no file group, set this
                    //location to be the Filemaster.
                    if(grp.getFilemaster() == null && grp.getFilegroup() == null){
                        li.setFilemaster(true);
                        grp.setFilemaster(li);
                    }
                    if(grp.getBuildmaster() == null){
                        if(grp.getFilemaster() != null){
                            // When a filemaster exists it also becomes the buildmaster, because
                            // only a buildmaster that is also filemaster uploads the sources.
                            grp.setBuildmaster(grp.getFilemaster());
                            grp.getBuildmaster().setBuildmaster(true);
                        }else{
                            li.setBuildmaster(true);
                            grp.setBuildmaster(li);
                        }
                    }
                    // Roles must be settled before this call, since each location's run reads its
                    // filemaster and buildmaster flags.
                    grp.installPackage(comm, tp, hdr, regi, jf, this);
                }
            }
            //wait for all of the groups to finish
            groupEnum = logicalGrps.elements();
            while(groupEnum.hasMoreElements()){
                InstallerLocationGroup ilg = 
                    (InstallerLocationGroup)groupEnum.nextElement();
                // isBusy is read under the group's monitor, the same lock the wait uses. The 10
                // second timeout bounds the delay if a notification is missed.
                boolean b = false;
                synchronized(ilg){
                    b = ilg.isBusy();
                }
                //wait for 10 seconds or until a notification has been sent
                //that the Location group has finished
                while(b){
                    try{
                        synchronized(ilg){
                            ilg.wait(10000);
                        }
                    }catch(Exception ex){
                        //stop waiting on this group if interrupted
                        b = false;
                    }
                    synchronized(ilg){
                        b = ilg.isBusy();
                    }
                }
            }
            // This wakes any thread waiting on this panel for the whole installation to finish.
            synchronized(this){
                notifyAll();
            }
            //If there's a wizard around, we should turn the next button back on.
            nextEnabled = true;
            if(!parentFrame.isHeadless())
                parentFrame.getWizardFrame().enableNext(nextEnabled);
            //don't use the threadpool anymore. so turn it off.
            tp.stop();
            //don't keep this running.
            stopThis();
        }
    }

    /**
     * Stops this thread from running.
     */
    public void stopThis(){
        // Only ends the loop after the current pass; it does not interrupt a pass in progress.
        running = false;
    }
    
}
