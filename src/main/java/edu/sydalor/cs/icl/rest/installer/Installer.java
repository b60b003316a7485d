/*
 * Declares what the installer GUI and installation manager share: moving between panels, loading a
 * package with its checksums, registry and panel tree, and reaching resources in the package jar.
 * It also pairs getters and setters for the package info, registry, output, error and input
 * streams, headless flag and script.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.Registry;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

/**
 * Description: This interface is to provide the necessary functions required by the GUI and installation manager.
 */
public interface Installer {

	public ResourceBundle getResourceBundle();

	public String getDefaultPackage();

	/**
	 * fromPanel names the panel being left; going back with gotoPrevious takes no argument.
	 */
	public void gotoNext( String fromPanel );

	public void gotoPrevious();

	public PackageInfo getPkgInfo();

	public void setPkgInfo( PackageInfo pkgInfo );

	public void setupPackageChecksums();

	public String getResourceFromPackage( String resourceName );

	public JarFile getPackageJar();

	public void setupPackage( String packageName );

	public void setupRegistry();

	public void setupPanelTree( boolean bAppend );

	public boolean isBCurrentType();

	public void setBCurrentType( boolean enabled );

	public Registry getRegistry();

	public void setRegistry( Registry reg );

	public PrintStream getOutput();

	public void setOutput( PrintStream output );

	public PrintStream getError();

	public void setError( PrintStream err );

	public InputStream getInput();

	public void setInput( InputStream input );

	public boolean isHeadless();

	public void setHeadless( boolean h );

	public String getScript();

	public void setScript( String script );

}
