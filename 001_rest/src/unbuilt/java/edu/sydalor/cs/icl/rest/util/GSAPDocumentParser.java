package edu.sydalor.cs.icl.rest.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM parser that fills package and registry objects from validated XML files.
 */

public class GSAPDocumentParser extends DefaultHandler {
	/**
	 * Read once, when the class loads, from user.home and file.separator, giving
	 * <home>/.rest/registry.xml on Unix.
	 */
	public static String DEFAULT_REGISTRY_LOCATION = System.getProperty("user.home") + System.getProperty("file.separator")+ ".rest" + System.getProperty("file.separator")+ "registry.xml"; 

	// this is the object that is filled by the parser
	private PackageInfo pkgInfo;
	
	// this object is also filled from the information in PackageInfo
	private PackageHeader pkgHeader;

	// this object is filled from the information in the registry XML
	private Registry registry;

	/**
	 * Set to false by warning or fatalError and never set back to true. Once false, it stays false
	 * for every later parse on this instance.
	 */
	private boolean documentIsValid = true;
	private boolean documentHadWarnings = false;

	/**
	 * set up a parser with correct settings to validate a file.
	 * @param uri the path of the file to validate
	 * @return the parsed document, or null if it could not be parsed
	 */
	public Document setUpParser(String uri) throws FileNotFoundException {
		try {
			DOMParser parser = null;
			try {
				parser = new DOMParser();
			}
			catch (Exception e) {
			}

			// Schema system IDs ending in restpackage.xsd or restregistry.xsd are served from the
			// classpath copy when one exists, and otherwise from the system ID as a URL. Returning
			// null leaves every other entity to the parser's default resolution.
			parser.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicID, String systemID) 
					throws IOException,SAXException {
					InputStream in = null;
					if (systemID.endsWith("restpackage.xsd")) {
						URL u = this.getClass().getResource("/restpackage.xsd");
						if (u == null){
							u = new URL(systemID);
						}
						in = u.openStream();
						return new InputSource(u.openStream());
					}
					else if (systemID.endsWith("restregistry.xsd")) {
						URL u = this.getClass().getResource("/restregistry.xsd");
						if (u == null){
							u = new URL(systemID);
						}
						in = u.openStream(); 
						return new InputSource(in);
					}
					return null;
				}
			});

			// Both this feature and the schema feature further down must be on for the document to
			// be checked against its XML Schema.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// External general and parameter entities are not loaded. Schemas still come through
			// the resolver above.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Ignorable whitespace can only be recognised when the grammar declares element-only
			// content, so stripWhiteSpace still runs after parsing.
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", 
					false);
			parser.setFeature("http://apache.org/xml/features/validation/schema", true);

			parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", 
					false);
			parser.setFeature("http://apache.org/xml/features/validation/schema/augment-psvi", 
					false);
			parser.setFeature("http://apache.org/xml/features/validation/warn-on-duplicate-attdef", true);

			// register itself as error Handler:
			parser.setErrorHandler(this);

			parser.parse(uri);
			return parser.getDocument();
		}
		catch (FileNotFoundException fne) {
			throw fne;
		}							
		catch (Exception e) {
			System.err.println("Sorry, an error occurred: " + e);
		}	
		return null;
	} 
	/**
	 * @param uri the file to parse.
	 */
	public PackageInfo PackageParser(String uri) {
		// Results are kept in instance fields, so each call replaces what an earlier call on this
		// instance produced.
		pkgInfo = new PackageInfo();
		pkgHeader = pkgInfo.getHeader();
		Document document = null;
		try {
			document = setUpParser(uri);
			if (document == null) {
				throw new Exception("Setting up parser for " + uri + " failed.");
			}
			Element e = document.getDocumentElement();
			// Stripping must run before filling. The command, option and action arrays are sized
			// from getChildNodes().getLength(), so a whitespace text node or a comment left in
			// place would take an array slot of its own.
			stripWhiteSpace(e);
			fillPackageInfo(e);
			e = null;
			document = null;
			System.gc();
		}
		catch (Exception e) {
			System.err.println("Sorry, an error occurred: " + e);
			return null;
		}
		return pkgInfo;
	} 
	
	/**
	 * Parse the Registry XML file at {@link GSAPDocumentParser#DEFAULT_REGISTRY_LOCATION}
	 * @return the Registry from the XML
	 */
	public Registry RegistryParser() {
		return RegistryParser(DEFAULT_REGISTRY_LOCATION);
	}
	
	/**
	 * Parse a Registry from a location.
	 * @param location of the Registry XML file
	 * @return a Registry object
	 * @see {@link GSAPDocumentParser#DEFAULT_REGISTRY_LOCATION}
	 */
	public Registry RegistryParser(String location) {
		registry = new Registry();
		Document document = null;
		try{
			document = setUpParser(location);
			// A document that fails to parse or validate yields an empty Registry, the same as a
			// missing file. Only exceptions thrown while filling, such as a bad port number, give
			// null.
			if (document != null) {
				Element e = document.getDocumentElement();
				stripWhiteSpace(e);
				String parentName = e.getLocalName();
				fillRegistry(e,parentName);
			}
			else {
				registry = new Registry();
			}
			document = null;
			System.gc();
		}
		catch( FileNotFoundException fne){
			return new Registry();
		}
		catch (Exception e) {
			System.err.println("Sorry, an error occurred: " + e);
			return null;
		}
		return registry;
	}
	// Error handler methods

	public void error(SAXParseException e) throws SAXException {
		// treat all non fatal errors as fatal:
		fatalError(e);
	}

	/**
	 * Marks the document invalid and rethrows, which ends the parse. setUpParser catches the
	 * exception and returns null.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		documentIsValid = false;
		// output all fatal errors to the console
		System.err.println("[Fatal Error] " + getLocationString(e) + ": " + 
				e.getMessage());
		throw e;
	} 

	public static void main(String[] args) {
		GSAPDocumentParser dp = new GSAPDocumentParser();
		// Validates the single file given. Any other number of arguments does nothing.
		if (args.length == 1) {
			try {
				dp.validateXML(args[0]);
			}
			catch (Exception e) {
				System.err.println("Sorry, an error occurred: " + e);
			}
		}
	} //main

	/**
	 * Fill the Application Attributes of a {@link PackageHeader}
	 * 
	 * @param node the next node to examine
	 * @param attributes
	 *            the {@link ApplicationAttributes} object to populate
	 * @param tagName
	 *            the tag of the node we are currently inside of, ex:
	 *            "icon"/"backgroundimage"
	 * @return Populated ApplicationAttributes object
	 */
	public ApplicationAttributes fillApplicationAttributes(Node node,
			ApplicationAttributes attributes, String tagName) {
		short nodeType = node.getNodeType();

		switch (nodeType) {
		case Node.TEXT_NODE:
			if (tagName.equalsIgnoreCase("backgroundimage")) {
				attributes.setBackgroundImage(node.getNodeValue());

			} else if (tagName.equalsIgnoreCase("backgroundcolor")) {
				attributes.setBackgroundColor(node.getNodeValue());
			} else if (tagName.equalsIgnoreCase("icon")) {
				attributes.setIcon(node.getNodeValue());
			}
			break;
		case Node.ELEMENT_NODE:
			if (node.hasAttributes()) {
				NamedNodeMap nodeMap = node.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
					// tagName starts as null. Each direct child then passes its own local name
					// down unchanged, so text nested anywhere under <icon> sets the icon.
					fillApplicationAttributes(nodeMap.item(i), attributes,
							tagName!=null?tagName:nodeMap.item(i).getLocalName());
				}
			}
			if (node.hasChildNodes()) {
				NodeList nodeList = node.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					fillApplicationAttributes(nodeList.item(i), attributes,
							tagName!=null?tagName:nodeList.item(i).getLocalName());
				}
			}
		default:
			break;
		}
		return attributes;
	}
    /**
     * Fill a PackageCommand
     * @param myNode a Node that came from a PackageInfo XML file
     * @param command the PackageCommand to fill
     * @return the PackageCommand object with information from the node
     */
	public PackageCommand fillCommand(Node myNode, PackageCommand command) {
		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (myNode.hasAttributes()) {
				NamedNodeMap nodeMap = myNode.getAttributes();

				for (int i = 0; i < nodeMap.getLength(); i++) {
					fillCommand(nodeMap.item(i), command);
				}
			}
			if (myNode.hasChildNodes()) {
				NodeList nodeList = myNode.getChildNodes();
				// One option slot for each child node of the command element, filled in document
				// order.
				command.setPkgCmdOpts(new PackageOption[nodeList.getLength()]);
				PackageOption[] options = command.getPkgCmdOpts();
				for (int i = 0; i < nodeList.getLength(); i++) {
					options[i] = fillCommandOptions(nodeList.item(i),
							new PackageOption());
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:

			if (nodeName.equalsIgnoreCase("value")) {
				command.setValue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("shell")) {
				command.setShell(nodeValue);
			} else if (nodeName.equalsIgnoreCase("required")) {
				// A flag is true only when the value equals "true", ignoring case. Any other value
				// gives false.
				command.setRequired(nodeValue.equalsIgnoreCase("true"));
			} else if (nodeName.equalsIgnoreCase("grouped")) {
				command.setGrouped(nodeValue.equalsIgnoreCase("true"));
			} else if (nodeName.equalsIgnoreCase("id")) {
				command.setId(nodeValue);
			} else if (nodeName.equalsIgnoreCase("depends")) {
				// Split on commas with no trimming, so "a, b" gives "a" and " b".
				command.setDepends(nodeValue.split(","));
			} else if (nodeName.equalsIgnoreCase("errormsg")) {
				command.setErrormsg(nodeValue);
			} else if (nodeName.equalsIgnoreCase("statusmsg")) {
				command.setStatusmsg(nodeValue);
			} else if (nodeName.equalsIgnoreCase("description")) {
				command.setDescription(nodeValue);
			}

		default:
			break;
		}
		return command;
	}
	/**
	 * Loop through a NodeList and fill an array of PackageCommands
	 * @param myList NodeList of Nodes from a PackageInfo XML file
	 * @param commands Array of PackageCommands
	 */
	public void fillCommandArray(NodeList myList, PackageCommand[] commands) {
		for (int i = 0; i < myList.getLength(); i++) {
			commands[i] = fillCommand(myList.item(i), new PackageCommand());
		}
	}
	/**
	 * Fill a PackageOption
	 * @param myNode a Node that came from a PackageInfo XML file
	 * @param option PackageOption to fill
	 * @return the PackageOption object with information from the node
	 */
	public PackageOption fillCommandOptions(Node myNode, PackageOption option) {
		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (myNode.hasAttributes()) {
				NamedNodeMap nodeMap = myNode.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
					fillCommandOptions(nodeMap.item(i), option);
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:
			if (nodeName.equalsIgnoreCase("name")) {
				option.setName(nodeValue);
			} else if (nodeName.equalsIgnoreCase("type")) {
//			allow the display code to handle upper cases types
				option.setType(nodeValue.toLowerCase());
			} else if (nodeName.equalsIgnoreCase("choices")) {
				option.setChoices(nodeValue.split(","));
			} else if (nodeName.equalsIgnoreCase("customChoice")) {
				option.setChoiceEditable(nodeValue.equalsIgnoreCase("true"));
			} else if (nodeName.equalsIgnoreCase("default")) {
				option.setDefaultValue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("truevalue")) {
				option.setTruevalue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("falsevalue")) {
				option.setFalsevalue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("id")) {
				option.setId(nodeValue);
			} else if (nodeName.equalsIgnoreCase("depends")) {
				option.setDepends(nodeValue.split(","));
			} else if (nodeName.equalsIgnoreCase("enabled")) {
				option.setEnabled(nodeValue.equalsIgnoreCase("true"));
			} else if (nodeName.equalsIgnoreCase("description")) {
				option.setDescription(nodeValue);
			}
		default:
			break;
	}
	return option;
	}
	/**
	 * Fill a PackageConfigFile object.
	 * @param myNode a Node that came from a PackageInfo XML file
	 * @param configfile a PackageConfigFile object to fill.
	 * @return the filled PackageConfigFile object.
	 * 
	 */
	public PackageConfigFile fillConfigFile(Node myNode, PackageConfigFile configfile) {
		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			// A sub element is handed whole to fillPackageSub and is not walked here.
			if (nodeName.equalsIgnoreCase("sub")) {
				configfile.setSub(fillPackageSub(myNode,
						new PackageSub(),myNode.getLocalName()));
			} else {
				if (myNode.hasChildNodes()) {
					NodeList nodeList = myNode.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						configfile = fillConfigFile(nodeList.item(i), configfile);
					}
				}
				if (myNode.hasAttributes()) {
					NamedNodeMap nodeMap = myNode.getAttributes();
					for (int i = 0; i < nodeMap.getLength(); i++) {
						configfile = fillConfigFile(nodeMap.item(i), configfile);
					}
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:
			if (nodeName.equalsIgnoreCase("packagefile")) {
				configfile.setPackagefile(nodeValue);
			} else if (nodeName.equalsIgnoreCase("remotefile")) {
				configfile.setRemotefile(nodeValue);
			} else if (nodeName.equalsIgnoreCase("description")) {
				configfile.setDescription(nodeValue);
			} 
		default:
			break;
		}
		return configfile;
	}
	/**
	 * 
	 * @param myList the list of nodes to examine
	 * @param configfiles the array of PackageConfigFiles to populate
	 */
	public void fillConfigFileArray(NodeList myList, PackageConfigFile[] configfiles) {
		for (int i = 0; i < myList.getLength(); i++) {
			configfiles[i] = fillConfigFile(myList.item(i), new PackageConfigFile());
		}
	}
	/**
	 * fill a PackageHeader from a node.
	 * @param myNode a node to interrogate.
	 * @param parentName the name of the parent of the myNode
	 * @param pkgHeader the PackageHeader to fill.
	 * @return the PackageHeader filled with information from the node.
	 */
	public PackageHeader fillPackageHeader(Node myNode, String parentName, PackageHeader pkgHeader)
	{

		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		// A null header is replaced with a new one. fillRegistryHeaders relies on this to get one
		// new header per entry.
		if (pkgHeader == null) {
			pkgHeader = new PackageHeader();
		}

		// parentName is the name of the element that owns this node. Text and attributes are
		// matched by that element's name, so <version>1.2</version> sets version to "1.2".
		switch (nodeType) {
		case Node.ATTRIBUTE_NODE:
			if (parentName.equalsIgnoreCase("licenseuri")||
					parentName.equalsIgnoreCase("license")) {
				// On license and licenseuri only the forceaccept attribute counts. On
				// forcechecksum, any attribute sets the flag.
				if (nodeName.equalsIgnoreCase("forceaccept"))
					pkgHeader.setForceLicenceAccept(nodeValue.equalsIgnoreCase("true"));
			} else if (parentName.equalsIgnoreCase("forcechecksum")) {
				pkgHeader.setForcechecksum(nodeValue.equalsIgnoreCase("true"));
			}
			break;
		case Node.TEXT_NODE:
			if (parentName.equalsIgnoreCase("base")) {
				pkgHeader.setBase(nodeValue);
			} else if (parentName.equalsIgnoreCase("version")) {
				pkgHeader.setVersion(nodeValue);
			} else if (parentName.equalsIgnoreCase("title")) {
				pkgHeader.setTitle(nodeValue);
			} else if (parentName.equalsIgnoreCase("description")) {
				pkgHeader.setDescription(nodeValue);
			} else if (parentName.equalsIgnoreCase("uri")) {
				pkgHeader.setUri(nodeValue);
			} else if (parentName.equalsIgnoreCase("info")) {
				pkgHeader.setInfo(nodeValue);
			} else if (parentName.equalsIgnoreCase("infouri")) {
				pkgHeader.setInfouri(nodeValue);
			} else if (parentName.equalsIgnoreCase("license")) {
				pkgHeader.setLicense(nodeValue);
			} else if (parentName.equalsIgnoreCase("licenseuri")) {
				pkgHeader.setLicenseuri(nodeValue);
			} else if (parentName.equalsIgnoreCase("patch")) {
				pkgHeader.setPatch(nodeValue);
			} else if (parentName.equalsIgnoreCase("checksumuri")) {
				pkgHeader.setPkgCheckSum(nodeValue);
			}
			break;
		case Node.ELEMENT_NODE:
			// This matches a child element of packager, for example its name or uri element, and
			// hands it to fillPackagerInfo.
			if (parentName.equalsIgnoreCase("packager")) {
				fillPackagerInfo(myNode, pkgHeader);
			} else if (nodeName.equalsIgnoreCase("configfile")) {
				PackageConfigFile newCF = new PackageConfigFile();
				pkgHeader.setConfigfiles(fillConfigFile(myNode, newCF));
			} else if (nodeName.equalsIgnoreCase("packagesrc")) {
				PackageSrc newSrc = new PackageSrc();
				pkgHeader.setPackagesrc(fillPackageHeaderSrc(myNode, newSrc));
			} else if (nodeName.equalsIgnoreCase("actions")) {
				NodeList actions = myNode.getChildNodes();
				// One action slot for each child of actions, matched by index in
				// fillPackageHeaderAction.
				pkgHeader.setActions(
						new PackageAction[actions.getLength()]);
				fillPackageHeaderAction(myNode.getChildNodes(), 
						pkgHeader.getActions());
			} else if (nodeName.equalsIgnoreCase("installerattributes")) {
				ApplicationAttributes instaA = new ApplicationAttributes(
						nodeName);
				instaA = fillApplicationAttributes(myNode, instaA, null);
				// Slot 0 holds installer attributes, 1 explorer and 2 monitor.
				pkgHeader.setAppAttrs(instaA, 0);
			} else if (nodeName.equalsIgnoreCase("explorerattributes")) {
				ApplicationAttributes exploraA = new ApplicationAttributes(
						nodeName);
				exploraA = fillApplicationAttributes(myNode, exploraA, null);
				pkgHeader.setAppAttrs(exploraA, 1);
			} else if (nodeName.equalsIgnoreCase("monitorattributes")) {
				ApplicationAttributes monitorA = new ApplicationAttributes(
						nodeName);
				monitorA = fillApplicationAttributes(myNode, monitorA, null);
				pkgHeader.setAppAttrs(monitorA, 2);
			} else {
				if (myNode.hasAttributes()) {
					// grab the attributes first

					NamedNodeMap nodeMap = myNode.getAttributes();

					for (int i = 0; i < nodeMap.getLength(); i++) {
						pkgHeader 
						= fillPackageHeader(nodeMap.item(i),myNode.getLocalName() ,pkgHeader);
					}
				}
				if (myNode.hasChildNodes()) {
					NodeList nodeList = myNode.getChildNodes();

					for (int i = 0; i < nodeList.getLength(); i++) {
						pkgHeader 
						= fillPackageHeader( nodeList.item(i),myNode.getLocalName() , pkgHeader);
					}
				}
			}
			break;
		}
		return pkgHeader;
	}
	/**
	 * fill an array of PackageActions.
	 * @param myList the list of nodes to iterate over.
	 * @param actions the array to populate.
	 */
	public void fillPackageHeaderAction(NodeList myList, PackageAction[] actions) {
		for (int i = 0; i < myList.getLength(); i++) {
			actions[i] = fillPackageHeaderAction(myList.item(i), 
					new PackageAction());
		}
	}
	/**
	 * fill a packageAction object with information from a node.
	 * @param myNode the node containing information.
	 * @param pkgAction the object to populate.
	 * @return the populated PackageAction from the node.
	 */
	public PackageAction fillPackageHeaderAction(Node myNode,
			PackageAction pkgAction) {
		PackageCommand[] myCommand;
		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (myNode.hasAttributes()) {
				NamedNodeMap nodeMap = myNode.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
					fillPackageHeaderAction(nodeMap.item(i), pkgAction);
				}
			}
			if (myNode.hasChildNodes()) {
				NodeList nodeList = myNode.getChildNodes();
				pkgAction.setCommands(new PackageCommand[nodeList.getLength()]);
				myCommand = pkgAction.getCommands();
				for (int i = 0; i < nodeList.getLength(); i++) {
					myCommand[i] = fillCommand(nodeList.item(i),
							new PackageCommand());
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:
			if (nodeName.equalsIgnoreCase("name")) {
				pkgAction.setName(nodeValue);
			} else if (nodeName.equalsIgnoreCase("id")) {
				pkgAction.setId(nodeValue);
			} else if (nodeName.equalsIgnoreCase("tooltip")) {
				pkgAction.setTooltip(nodeValue);
			}

		default:
			break;
		}
		return pkgAction;
	}
	/**
	 * fill a PackageSrc object with information from a Node
	 * @param myNode the node that contains the information
	 * @param packageSrc the PackageSrc object to populate
	 * @return the populated PackageSrc object
	 */
	public PackageSrc fillPackageHeaderSrc(Node myNode, PackageSrc packageSrc) {
		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (myNode.hasAttributes()) {
				NamedNodeMap nodeMap = myNode.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
					fillPackageHeaderSrc(nodeMap.item(i), packageSrc);
				}
			}
			if (myNode.hasChildNodes()) {
				NodeList nodeList = myNode.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					fillPackageHeaderSrc(nodeList.item(i), packageSrc);
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:
			if (nodeName.equalsIgnoreCase("filter")) {
				packageSrc.setFilter(nodeValue);
			} else if (nodeName.equalsIgnoreCase("mode")){
				packageSrc.setMode(nodeValue);
			}
			break;

		case Node.TEXT_NODE:
			// Only text whose parent is packagesrc becomes the URI.
			if (myNode.getParentNode().getNodeName().equalsIgnoreCase(
			"packagesrc"))
				packageSrc.setUri(nodeValue);
		default:
			break;
		}
		return packageSrc;
	}
	/**
	 * Method used by XML parser to fill a PackageInfo object.
	 * note: This object is filled in parts by multiple calls.
	 * @param myNode a Node that came from a PackageInfo XML file
	 */
	public void fillPackageInfo(Node myNode) {

		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (nodeName.equalsIgnoreCase("header")) {
				// The header element's own name is passed as parentName. It matches none of the
				// special cases, so fillPackageHeader walks its attributes and children.
				fillPackageHeader(myNode, myNode.getLocalName() , pkgInfo.getHeader());
			} else if (nodeName.equalsIgnoreCase("preparation")) {
				NodeList preparation = myNode.getChildNodes();
				pkgInfo.setPreparation(
						new PackageCommand[preparation.getLength()]);
				fillCommandArray(myNode.getChildNodes(), 
						pkgInfo.getPreparation());
			} else if (nodeName.equalsIgnoreCase("configuration")) {
				NodeList prepare = myNode.getChildNodes();
				pkgInfo.setConfiguration(
						new PackageCommand[prepare.getLength()]);
				fillCommandArray(myNode.getChildNodes(), 
						pkgInfo.getConfiguration());
			} else if (nodeName.equalsIgnoreCase("compilation")) {
				NodeList prepare = myNode.getChildNodes();
				pkgInfo.setCompilation(new PackageCommand[prepare.getLength()]);
				fillCommandArray(myNode.getChildNodes(), 
						pkgInfo.getCompilation());
			} else if (nodeName.equalsIgnoreCase("installation")) {
				NodeList prepare = myNode.getChildNodes();
				pkgInfo.setInstallation(new PackageCommand[prepare.getLength()]);
				fillCommandArray(myNode.getChildNodes(), 
						pkgInfo.getInstallation());
			} else if (nodeName.equalsIgnoreCase("completion")) {
				NodeList prepare = myNode.getChildNodes();
				pkgInfo.setCompletion(new PackageCommand[prepare.getLength()]);
				fillCommandArray(myNode.getChildNodes(), 
						pkgInfo.getCompletion());
			} else if (nodeName.equalsIgnoreCase("uninstallation")) {
				NodeList prepare = myNode.getChildNodes();
				pkgInfo.setUninstallation(
						new PackageCommand[prepare.getLength()]);
				fillCommandArray(myNode.getChildNodes(), 
						pkgInfo.getUninstallation());
			} else {
				if (myNode.hasChildNodes()) {
					NodeList nodeList = myNode.getChildNodes();

					for (int i = 0; i < nodeList.getLength(); i++) {
						fillPackageInfo(nodeList.item(i));
					}
				}
				if (myNode.hasAttributes()) {
					NamedNodeMap nodeMap = myNode.getAttributes();

					for (int i = 0; i < nodeMap.getLength(); i++) {
						fillPackageInfo( nodeMap.item(i));
					}
				}
			}
			break;
		case Node.TEXT_NODE:
			// Only version elements outside header reach this point. The header branch above does
			// not recurse through fillPackageInfo, so a version inside header goes to the
			// PackageHeader instead.
			if (myNode.getParentNode().getNodeName()
					.equalsIgnoreCase("version"))
				pkgInfo.setVersion(nodeValue);

		default:
			break;
		}
	}
	/**
	 * fill a PackageSub object from a node.
	 * @param myNode Node that came from parser of the PackageInfo XML file 
	 * @param packageSub PackageSub object
	 * @return The PackageSub object
	 */
	public PackageSub fillPackageSub(Node myNode, PackageSub packageSub,String parent) {
		short nodeType = myNode.getNodeType();
		String nodeName = myNode.getLocalName();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (myNode.hasAttributes()) {
				NamedNodeMap nodeMap = myNode.getAttributes();

				for (int i = 0; i < nodeMap.getLength(); i++) {
					// Attributes are handled before children. Text content inside a sub element
					// therefore overrides its default attribute.
					fillPackageSub(nodeMap.item(i), packageSub,myNode.getLocalName());
				}
			}
			if (myNode.hasChildNodes()) {
				NodeList nodeList = myNode.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {
					fillPackageSub(nodeList.item(i), packageSub,myNode.getLocalName());
				}
			}
			break;
		case Node.ATTRIBUTE_NODE:
			// match the attribute values up
			if (nodeName.equalsIgnoreCase("name")) {
				packageSub.setName(nodeValue);
			} else if (nodeName.equalsIgnoreCase("description")) {
				packageSub.setDescription(nodeValue);
			} else if (nodeName.equalsIgnoreCase("format")) {
				packageSub.setFormat(nodeValue);
			} else if (nodeName.equalsIgnoreCase("default")) {
				packageSub.setDefaultValue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("type")) {
//				here we allow the upper cases needed for display
				packageSub.setType(nodeValue.toLowerCase());
			} else if (nodeName.equalsIgnoreCase("truevalue")) {
				packageSub.setTruevalue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("falsevalue")) {
				packageSub.setFalsevalue(nodeValue);
			} else if (nodeName.equalsIgnoreCase("choices")) {
				packageSub.setChoices(nodeValue.split(","));
			} else if (nodeName.equalsIgnoreCase("customChoice")) {
				packageSub.setChoiceEditable(nodeValue.equalsIgnoreCase("true"));
			}
			break;

		case Node.TEXT_NODE:
			// Any text inside a sub element, at any depth, becomes the default value. The last
			// text node wins.
			packageSub.setDefaultValue(nodeValue);
			break;

		default:
			break;
		}
		return packageSub;
	}
	/**
	 * fill the packager information of a PackageHeader from a Node
	 * @param myNode a Node that came from a PackageInfo XML file
	 * @param packageHeader PackageHeader object to fill
	 */
	public void fillPackagerInfo(Node myNode, PackageHeader packageHeader) {
		short nodeType = myNode.getNodeType();
		String nodeValue = myNode.getNodeValue();

		switch (nodeType) {
		case Node.ELEMENT_NODE:
			if (myNode.hasChildNodes()) {
				NodeList nodeList = myNode.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {
					fillPackagerInfo( nodeList.item(i),packageHeader);
				}
			}
			break;
		case Node.TEXT_NODE:
			if (myNode.getParentNode().getNodeName()
					.equalsIgnoreCase("name"))
				packageHeader.setPackager(nodeValue);
			else
				if (myNode.getParentNode().getNodeName()
						.equalsIgnoreCase("uri"))
					packageHeader.setPackageruri(nodeValue);
		default:
	}
	}
	/**
	 * Populate a Registry object from a Node 
	 * @param myNode Node in the XML document that has Registry information 
	 */
	public void fillRegistry(Node myNode, String parentName) {
		short nodeType = myNode.getNodeType();
		
		NodeList nodeList;
		NamedNodeMap nodeMap;
		
		switch (nodeType) {
			case Node.ELEMENT_NODE:
				if(myNode.getLocalName().equalsIgnoreCase("packageheaders")){
					fillRegistryHeaders(myNode.getChildNodes());
				} else if(myNode.getLocalName().equalsIgnoreCase("keys")){
					nodeList = myNode.getChildNodes();
					for(int i = 0; i < nodeList.getLength(); i++){
						// Each key element's text is added in document order, one call per key.
						fillRegistryEnvironmentKeys(nodeList.item(i),nodeList.item(i).getNodeName());
					}
				} else if(myNode.getLocalName().equalsIgnoreCase("locations")){
					nodeList = myNode.getChildNodes();
					if (nodeList != null) {
						fillRegistryLocations(nodeList);
					}
				} else {
					
					if(myNode.hasChildNodes()) {
						nodeList = myNode.getChildNodes();	
						for(int i = 0; i < nodeList.getLength(); i++) {
							fillRegistry(nodeList.item(i), myNode.getNodeName());							
						}
					}
					// Grab the attributes
					if (myNode.hasAttributes()){
						nodeMap = myNode.getAttributes();
						for(int i = 0; i < nodeMap.getLength(); i++) {
							fillRegistry(nodeMap.item(i),((Attr)nodeMap.item(i)).getLocalName());
						}
					}
				}
				break;
			case Node.TEXT_NODE:
				// Registry names are matched case-sensitively with equals, unlike the package
				// parsing methods, which use equalsIgnoreCase.
				if(parentName.equals("knownhosts")){
					registry.setKnownhosts(myNode.getNodeValue());
				}
			default:
		}
	}
	/**
	 * Fill the environment keys for a RegistryObject
	 * @param myNode a Node from an XML
	 * @param parentName the name of the parent of myNode
	 */
	public void fillRegistryEnvironmentKeys(Node myNode, String parentName){
		short nodeType = myNode.getNodeType();
		
		NodeList nodeList;
		NamedNodeMap nodeMap;
		
		switch(nodeType){
			case Node.ELEMENT_NODE:
				if(myNode.hasChildNodes()) {
					nodeList = myNode.getChildNodes();	
					for(int i = 0; i < nodeList.getLength(); i++) {
						fillRegistryEnvironmentKeys(nodeList.item(i), myNode.getLocalName());							
						}
					}
				// Grab the attributes
				if (myNode.hasAttributes()){
					nodeMap = myNode.getAttributes();
					for(int i = 0; i < nodeMap.getLength(); i++) {
						fillRegistryEnvironmentKeys(nodeMap.item(i),((Attr)nodeMap.item(i)).getLocalName());
					}
				}
				break;
			case Node.TEXT_NODE:
				if(parentName.equals("key")){
					registry.addKey(myNode.getNodeValue());
				}
		}
	}
	
	/**
	 * fill a registry event for the history of a RegistryPackage
	 * @param myNode the Node to parse
	 * @param parentName the name of the parent of myNode
	 * @param re the RegistryEvent object
	 * @return the filled RegistryEvent object
	 */
	public RegistryEvent fillRegistryEvent(Node myNode, String parentName, RegistryEvent re){
			short nodeType = myNode.getNodeType();

			NodeList nodeList;
			NamedNodeMap nodeMap;

			switch(nodeType){
			case Node.ELEMENT_NODE:
				if(myNode.hasChildNodes()) {
					nodeList = myNode.getChildNodes();	
					for(int i = 0; i < nodeList.getLength(); i++) {
						fillRegistryEvent(nodeList.item(i), myNode.getLocalName(), re);							
					}
				}
//				Grab the attributes
				if (myNode.hasAttributes()){
					nodeMap = myNode.getAttributes();
					for(int i = 0; i < nodeMap.getLength(); i++) {
						fillRegistryEvent(nodeMap.item(i),((Attr)nodeMap.item(i)).getLocalName(),re);
					}
				}
				break;
			case Node.ATTRIBUTE_NODE:
				if(myNode.getLocalName().equals("type")) {
					re.setType(myNode.getNodeValue());
				}
				break;
			case Node.TEXT_NODE:
				if (parentName.equals("timestamp")){
					re.setTimestamp(myNode.getNodeValue());
				} else if (parentName.equals("status")){
					re.setStatus(myNode.getNodeValue());
				}
			default:
		}
			return re;
	}

	/**
	 * Loop over a NodeList of PackageHeader objects and fill a Registry object 
	 * @param myList Node list containing PackageHeaders
	 */
	public void fillRegistryHeaders(NodeList myList) {
		for(int i = 0; i < myList.getLength(); i++) {
			// Each child of packageheaders is filled into a new PackageHeader, with its own name
			// as parentName.
			registry.addPackageHeader(fillPackageHeader(myList.item(i),myList.item(i).getNodeName(),null));
		}
	}
	/**
	 * Fill a registry location from a node
	 * @param myNode a node from parsing the document
	 * @param parentName The name of the parent Node for myNode
	 * @param rl the RegistryLocation to fill
	 * @return a filled RegistryLocation
	 */
	public RegistryLocation fillRegistryLocation(Node myNode, String parentName,RegistryLocation rl) {
		short nodeType = myNode.getNodeType();
		
		NodeList nodeList;
		NamedNodeMap nodeMap;
		
		switch(nodeType){
			case Node.ELEMENT_NODE:
				if(myNode.getLocalName().equalsIgnoreCase("packages")){
					fillRegistryPackages(myNode.getChildNodes(), rl);
				} else {
					if(myNode.hasChildNodes()) {
						nodeList = myNode.getChildNodes();	
						for(int i = 0; i < nodeList.getLength(); i++) {
							fillRegistryLocation(nodeList.item(i), myNode.getLocalName(), rl);							
						}
					}
				// Grab the attributes
					if (myNode.hasAttributes()){
						nodeMap = myNode.getAttributes();
						for(int i = 0; i < nodeMap.getLength(); i++) {
							fillRegistryLocation(nodeMap.item(i),((Attr)nodeMap.item(i)).getLocalName(),rl);
						}
					}
				}
				break;
			case Node.TEXT_NODE:
				if (parentName.equals("user")) {
					rl.setUser(myNode.getNodeValue());
				} else if (parentName.equals("host")){
					rl.setHost(myNode.getNodeValue());
				} else if (parentName.equals("port")){
					// The port text must be a plain decimal int. Anything else throws
					// NumberFormatException, and RegistryParser then returns null.
					rl.setPort(Integer.parseInt(myNode.getNodeValue()));
				}	
		}
		return rl;
	}
	/**
	 * Fill the registry locations from a list of nodes
	 * @param myList nodes to parse into registry locations
	 */
	public void fillRegistryLocations(NodeList myList){
		for (int i = 0; i < myList.getLength();i++){
			RegistryLocation rl = new RegistryLocation();
			rl = fillRegistryLocation(myList.item(i),myList.item(i).getNodeName(),rl);
			registry.addLocation(rl);
		}
	}
	/**
	 * fill an individual RegistryPackage node
	 * @param myNode The node to parse into a RegistryPackage 
	 * @param parentName The name of the node's parent node
	 * @param rp the RegistryPackage object we are filling
	 * @return the created and populated RegistryPackage from the node
	 */
	public RegistryPackage fillRegistryPackage(Node myNode, String parentName, RegistryPackage rp){
		short nodeType;
		nodeType = myNode.getNodeType();
		NodeList tempNodeList;
		NamedNodeMap tempNodeMap;
		
		switch(nodeType){
		case Node.ELEMENT_NODE:
			if (myNode.getLocalName().equalsIgnoreCase("history")){
				tempNodeList = myNode.getChildNodes();
				for(int i = 0; i < tempNodeList.getLength(); i++){
					// Each child of history becomes a new event. Fields not found in the XML stay
					// as empty strings.
					rp.addEvent(fillRegistryEvent(tempNodeList.item(i), 
							myNode.getNodeName(),new RegistryEvent("","","")));
				}
			} else if (myNode.getLocalName().equals("group")) {
				String temp_grouptype = "";
				String temp_groupname = "";
				Node temp_node;
				if (myNode.hasAttributes()) {
					tempNodeMap = myNode.getAttributes();
					for (int i = 0; i < tempNodeMap.getLength(); i++) {
						temp_node = tempNodeMap.item(i);
						if (temp_node.getNodeName().equals("type")) {
							temp_grouptype = temp_node.getNodeValue();
						} else if (temp_node.getNodeName().equals("master")) {
							// the master attribute is ignored here
						}
					}
				} 
				// The group name is the last direct text child, and the type comes from the type
				// attribute. Either one stays "" when absent.
				if (myNode.hasChildNodes()) {
					tempNodeList = myNode.getChildNodes();
					for(int i = 0; i < tempNodeList.getLength();i++){
						temp_node = tempNodeList.item(i);
						if(temp_node.getNodeName().equals("#text")){
							temp_groupname = temp_node.getNodeValue();
						}
					}
				}
				rp.addGroup(temp_grouptype, temp_groupname);
			} else {
//				Grab the children here.
				if (myNode.hasChildNodes()) {
					tempNodeList = myNode.getChildNodes();
					for(int i = 0 ; i < tempNodeList.getLength(); i++) {
						fillRegistryPackage(tempNodeList.item(i), 
								myNode.getLocalName(),rp);
					}
				}
				//Grab the Attributes
				if (myNode.hasAttributes()) {
					tempNodeMap = myNode.getAttributes();
					for(int i = 0; i < tempNodeMap.getLength(); i++) {
						fillRegistryPackage(tempNodeMap.item(i),
								((Attr)tempNodeMap.item(i)).getLocalName(),
								rp);
					}
				}
			}
			break;
		case Node.TEXT_NODE:
			if (parentName.equals("name")){
				rp.setName(myNode.getNodeValue());
			} else if (parentName.equals("version")){
				rp.setVersion(myNode.getNodeValue());
			}
		default:
		}
		return rp;
	}
	/**
	 * Loop through a list of nodes in a XML document, and add a RegistryPackage for each to a location
	 * @param myList list of nodes to loop through
	 * @param rl the RegistryLocation to add RegistyPackages to
	 */
	public void fillRegistryPackages(NodeList myList, RegistryLocation rl){
		for(int i = 0; i < myList.getLength(); i++){
			rl.addPackage(fillRegistryPackage(myList.item(i), 
					myList.item(i).getNodeName(),new RegistryPackage()));
		}
	}
	/**
	 * Prints out the DOM tree as XML.
	 * @return whether the enclosing element should indent its closing tag
	 */
	public boolean printDomTree(Node node, PrintStream out,
			String indent) {
		short type = node.getNodeType();
		boolean writeIndent = true;
		String name;
		NamedNodeMap attrs;
		NodeList children;

		switch (type) {
		case Node.DOCUMENT_NODE:
			{
				Document doc = (Document)node;
				// The declaration names no encoding. The stream in writeRegistry writes UTF-8,
				// which is the XML default.
				out.print("<?xml version=\"1.0\" ?>");
				// Every indent string starts with a newline, and each level adds two spaces. The
				// root gets "\n  ", its children "\n    ", and so on.
				printDomTree(doc.getDocumentElement(), out, "\n" + indent + "  ");
				break;
			}
		case Node.ELEMENT_NODE:
			name = node.getNodeName();
			out.print(indent + "<");

			if (node.getNamespaceURI() != null) {
				out.print(node.getNamespaceURI() + ":");
			}

			out.print(name);

			attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				printDomTree(attr, out, indent + "  ");
							
			}

			children = node.getChildNodes();

			// writeIndent ends up holding only the last child's result. If that child is text, the
			// closing tag follows it directly, giving <a>x</a>; after an element child, the
			// closing tag goes on its own indented line.
			if (children.getLength() > 0) {
				out.print(">");
				int len = children.getLength();
				for (int i = 0; i < len; i++) {
					writeIndent = printDomTree(children.item(i), out, indent + "  ");					
				}
				out.print((writeIndent?indent:"") + "</");
				if (node.getNamespaceURI() != null) {
					out.print(node.getNamespaceURI() + ":");
				}
				out.print(name);
				out.print(">");
			} else {
				out.print("/>");
			}
			// Reset so that the parent puts its own closing tag on a new line after this element.
			writeIndent = true;

			break;
		case Node.ATTRIBUTE_NODE:			
			String value = ((Attr)node).getValue();
			name = node.getNodeName();
			// Attribute values and text are escaped through CharacterEncoder. CDATA, comments and
			// processing instructions below are written out unescaped.
			out.print(" " + name +"=\""+CharacterEncoder.encodeString(value)+"\"");
			break;
		case Node.TEXT_NODE:
			writeIndent = false;
			out.print(CharacterEncoder.encodeString(node.getNodeValue()));
			break;
		case Node.CDATA_SECTION_NODE:
			out.print(indent + "<![CDATA[");
			out.print(node.getNodeValue());
			out.print("]]>");
			break;
		case Node.ENTITY_REFERENCE_NODE:
			out.print("&");
			out.print(node.getNodeName());
			out.print(";");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			out.print(indent + "<?");
			out.print(node.getNodeName());

			out.print(" ");

			out.print(node.getNodeValue());

			out.print("?>");
			break;
		case Node.COMMENT_NODE:
			out.print(indent + "<!-- ");
			out.print(node.getNodeValue());
			out.print("-->");
		}
		return writeIndent;
	}     
	/**
	 * Sort the entries of a Hashtable by their values.
	 * @param table Hashtable we wish to sort.
	 * @return an array of sorted Map.Entry objects 
	 */
	public static Map.Entry[] sortHashtable(Hashtable table) {
		Set set = table.entrySet();
		Map.Entry[] entries = 
			(Map.Entry[]) set.toArray(new Map.Entry[set.size()]);
		Arrays.sort(entries, new Comparator() {
			public int compare(Object a, Object b) {
                Object val1 = ((Map.Entry)a).getValue();
                Object val2 = ((Map.Entry)b).getValue();
                // Values must be mutually Comparable, or the sort throws ClassCastException.
                // Entries with equal values keep the Hashtable's iteration order, because
                // Arrays.sort on objects is stable.
                return ((Comparable) val1).compareTo(val2);
            }
        });
	return entries;
	}
	/**
	 * Sort the elements of a Vector by their string form.
	 * @param vect Vector we wish to sort.
	 * @return Sorted array of objects in the vector
	 * 
	 */
	public static Object[] sortVector(Vector vect) {
		Object[] vector_array;
		// A null Vector gives an empty array.
		if (vect != null){
			vector_array = vect.toArray();
		} else {
			vector_array = new Object[0];
		}
		Arrays.sort(vector_array, new Comparator() {
			public int compare(Object a, Object b) {
                // Elements are compared by their string form, so 10 sorts before 9.
                String str1 = a.toString();
                String str2 = b.toString();
                return ((Comparable) str1).compareTo(str2);
            }
		});
		return vector_array;
	}
	/**
	 *  This method strips white space text, comments and notations from the document.
	 * @param node 
	 * 		the node to strip white space from
	 * @return 
	 * 		true if the node should be removed from its parent
	 */
	public boolean stripWhiteSpace(Node node){
		NodeList childList;

		switch( node.getNodeType() ) {

		case Node.DOCUMENT_NODE:
		{
			Document doc = (Document) node;
			stripWhiteSpace( doc.getDocumentElement() );
			break;              
		}

		case Node.ELEMENT_NODE:
		{
			if (node.hasChildNodes()) {
				childList = node.getChildNodes();

				for( int i=0; i < childList.getLength(); i++ ) {
					// The NodeList is live, so removing a child shifts the later ones down one
					// place; stepping i back keeps the next sibling from being skipped.
					if( stripWhiteSpace( childList.item(i) ) ) {
						node.removeChild( childList.item(i) );
						// Readjust the counter if we remove nodes
						i--;
					}
				}
			}
			break;
		}

		case Node.TEXT_NODE:
		{
			String nodeValue = node.getNodeValue().trim();
			// A text node is dropped when it is blank after trimming or when its trimmed text
			// starts with "<!--". Non-blank text is kept untrimmed, so values like " 22 " reach
			// the fill methods with their spaces.
			if (nodeValue.equalsIgnoreCase("")||nodeValue.startsWith("<!--"))
				return true;
			break;
		}

		case Node.COMMENT_NODE:
			return true;

		case Node.NOTATION_NODE:
			return true;
		}

		return false;
	}

	/**
	 * Set up a parser and parse the document at the specified uri
	 * @param uri the path of the file to validate
	 * @throws a Exception if the document could not be validated
	 */
	public void validateXML(String uri) throws Exception 
	{
		// fail if the document could not be parsed and validated
		if (setUpParser(uri)==null) {
			throw new Exception("Setting up parser for " + 
					uri + " failed.");
		}
	} 

	/**
	 * Warnings are reported and flag the document as invalid, but nothing is thrown, so parsing
	 * goes on.
	 */
	public void warning(SAXParseException e) {
		documentHadWarnings = true;
		documentIsValid = false;

		System.err.println("[Warning] " + getLocationString(e) + ": " + 
				e.getMessage());
	}

	public void writeRegistry(String filename, Registry reg) {
		try {
			DocumentBuilder docBuilder = 
				DocumentBuilderFactory.newInstance().newDocumentBuilder();
			docBuilder.setErrorHandler(this);
			Document doc = docBuilder.newDocument();
			reg.getDocumentNode(doc, null);
			PrintStream out = 
				new PrintStream(
						new FileOutputStream(new File(filename)),
						true, "UTF-8");
			printDomTree(doc, out, "");
		}
		catch (Exception e) {
			System.err.println("Sorry, an error occurred: " + e);
			e.printStackTrace();
		}
	}
	// Private methods

	private String getLocationString(SAXParseException e) {
		StringBuffer sb = new StringBuffer();
		String systemId = e.getSystemId();
		if (systemId != null) {
			int index = systemId.lastIndexOf('/');
			if (index != -1) { 
				systemId = systemId.substring(index + 1);
			}
			sb.append(systemId);
		}
		sb.append(':');
		sb.append(e.getLineNumber());
		sb.append(':');
		sb.append(e.getColumnNumber());
		return sb.toString();         
	} // getLocationString(SAXParseException):String

} // class GSAPDocumentParser
