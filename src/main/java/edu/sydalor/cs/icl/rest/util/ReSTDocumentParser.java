/*
 * Reads package-description and registry XML documents into PackageInfo and Registry objects, and
 * writes those models back out as indented XML. Each parse goes through setUpParser, which builds
 * a validating Xerces DOM using bundled schemas, with this object as the error handler.
 * stripWhiteSpace then prunes blank text and comments, and a family of recursive fill methods
 * walks the tree. They dispatch on node type and on element or attribute names, which are mostly
 * matched without regard to case. The fill methods write into the pkgInfo or registry field, so
 * PackageParser or RegistryParser must create that target before the walk starts. Writing runs the
 * other way: the model is given a fresh Document and printDomTree serializes it through a
 * PrintStream.
 */
package edu.sydalor.cs.icl.rest.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves as the SAX error handler for its own parses: error and fatalError abort a parse, while
 * warning only records it. The model being filled lives in instance fields, so what each fill call
 * writes to depends on which parser method ran last.
 */
public class ReSTDocumentParser extends DefaultHandler {

    /**
     * Built from user.home, then a .rest directory, then registry.xml, joined with the platform
     * file separator. RegistryParser() reads from here.
     */
    public static final String DEFAULT_REGISTRY_LOCATION = System.getProperty("user.home") + System.getProperty("file.separator") + ".rest" + System.getProperty("file.separator") + "registry.xml";
    /**
     * The same .rest directory under user.home, with a trailing separator so a file name can be
     * appended directly.
     */
    public static final String DEFAULT_REST_DIR = System.getProperty("user.home") + System.getProperty("file.separator") + ".rest" + System.getProperty("file.separator");
    
    /**
     * Set by PackageParser to the header object of the PackageInfo it creates.
     */
    private PackageHeader pkgHeader;
    /**
     * Target of fillPackageInfo. PackageParser replaces it with a new PackageInfo before each
     * walk, and fillPackageInfo writes to whatever object this field holds at the time.
     */
    private PackageInfo pkgInfo;
    /**
     * Target of fillRegistry and its helpers for keys, locations and headers. RegistryParser
     * replaces it before each walk.
     */
    private Registry registry;

    /**
     * Set to true by warning; no method in this class clears it, so it stays true after the first
     * warning on this instance.
     */
    private boolean documentHadWarnings = false;

    /**
     * Starts true and is cleared by warning and by fatalError, and so also by error; no method
     * here sets it back to true.
     */
    private boolean documentIsValid = true;

    // Methods

    /**
     * Package parser returns a PackageInfo from an URI.
     * @param uri the uri of the package to parse as a stream
     */
 
    public PackageInfo PackageParser(InputStream uri ) {
        // Creates the fill target first, because fillPackageInfo writes into this field and it has
        // to exist before the walk begins.
        pkgInfo = new PackageInfo();
        // Taken after creation so that it refers to the same header object that fillPackageInfo
        // fills through pkgInfo.getHeader().
        pkgHeader = pkgInfo.getHeader();

        Document doc = null;

        // set up parser

        try {
            // setUpParser reports a parse or validation error as null rather than as an exception.
            // A missing resource arrives as FileNotFoundException, which the catch below also
            // turns into null.
            doc = setUpParser( uri );

            // check for null document
            if( doc == null ) {
                // Thrown only to reach the catch below, which prints it and returns null, so
                // callers see null for both a failed setup and a failed walk.
                throw new Exception( "Setting up parser for " + uri + " failed." );
            }

            // parse through the document

            Node node = doc.getDocumentElement();
            // Stripping runs before filling because several fill methods size arrays by
            // getChildNodes().getLength(). A leftover blank text node would add a slot holding an
            // empty command or action.
            stripWhiteSpace(node);
            // Unless the root is one of the named phase elements, fillPackageInfo recurses through
            // the root's children and then its attributes.
            fillPackageInfo(node);
            // free document object reference to reduce mem
            doc = null;
            System.gc();

        // catch any exceptions thrown while parsing and print stack trace
        } catch( Exception e ) {
            System.err.println( "Sorry, an error occurred: " + e );
            e.printStackTrace( System.err );
            return null;
        }
        return pkgInfo; // if all good
    }

    /**
     * Registry parser returns a Registry from the default
     * @return registry
     */
    public Registry RegistryParser() {
        // Delegates with the default path under user.home, so a missing file there takes the
        // FileNotFoundException branch below.
        return RegistryParser(DEFAULT_REGISTRY_LOCATION);
    }

    /**
     * Registry parser returns a Registry from an URI.
     * @param uri the uri of the registry to parse
     */
    public Registry RegistryParser( String uri ) {
        // Fresh target for fillRegistry; this same object is returned when the walk succeeds.
        registry = new Registry();

        Document doc = null;
        try {
            // A String is treated as a system ID, so it may be a file path or a URL that the
            // parser opens itself.
            doc = setUpParser( uri );

            // parse through the document if we have one
            if (doc != null) {
                Node node = doc.getDocumentElement();
                stripWhiteSpace(node);
                // The root's own local name is passed as parentName. It matters only for text
                // directly under the root, which is compared against knownhosts.
                fillRegistry(node,node.getLocalName());
            } else {
                // a registry that fails to parse is not an empty one
                return null;
            }
            // free document object reference to reduce mem
            doc = null;
            System.gc();

        // a missing registry yields an empty one
        } catch( FileNotFoundException e ) {
            // Returns a separate empty Registry, not the registry field created above.
            return new Registry();
        }
        catch( Exception e ) {
            // Any other failure during the walk ends here and gives null, for example a
            // non-numeric port in fillRegistryLocation. Callers therefore have to tell null
            // (unreadable) apart from empty (missing).
            System.err.println( "Sorry, an error occurred: " + e );
            return null;
        }
        return registry;
    }

    /**
     * Routes recoverable validation errors through fatalError, so a schema violation aborts the
     * parse exactly as a well-formedness error does.
     */
    public void error( SAXParseException ex ) throws SAXException {
        fatalError(ex);
    }

    public void fatalError( SAXParseException ex ) throws SAXException {
        // The flag is marked before rethrowing. The exception then unwinds through parser.parse
        // into setUpParser's generic catch, which returns null.
        documentIsValid = false;
        // Prints, for example, [Fatal Error] pkg.xml:12:5: followed by the parser message, with
        // getLocationString building the middle part.
        System.err.println( "[Fatal Error] "
                            +getLocationString(ex)+": "
                            +ex.getMessage() );
        throw ex;
    }

    /**
     * Quick methods for validation purposes
     */
    public static void main(String[] argv) {
        // Validates exactly one file named on the command line; with zero or several arguments
        // nothing happens.
        ReSTDocumentParser gdp = new ReSTDocumentParser();
        if (argv.length == 1) {
            try {
                // Parse errors themselves are printed by fatalError; validateXML throws only
                // afterwards, because the document came back null.
                gdp.validateXML(argv[0]);
            } catch (Exception e) {
                System.err.println( "Sorry, an error occurred: " + e );
            }
        }
    }

    /**
     * fillApplicationAttributes takes the document node, extracts
     * all its values, and fills an ApplicationAttributes object
     * @param node
     * @param appAttrs
     * @param parentNodeName
     * @return appAttrs
     */
    public ApplicationAttributes fillApplicationAttributes(Node node, ApplicationAttributes appAttrs, String parentNodeName) {
        // parentNodeName is null only on the first call, for the attributes element itself. Each
        // direct child then fixes its own local name as the key for its whole subtree, so text at
        // any depth under icon is taken as the icon.
        int type = node.getNodeType();

        switch (type) {

            case Node.ELEMENT_NODE:
                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for(int i = 0; i < attrs.getLength(); i++) {
                        // Attribute nodes fall to the default case below, so attributes contribute
                        // nothing here; only element text is read.
                        fillApplicationAttributes(attrs.item(i),appAttrs,
                                                  (parentNodeName==null) ? attrs.item(i).getLocalName() : parentNodeName);
                    }
                }
                if( node.hasChildNodes() ) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        fillApplicationAttributes(children.item(i),appAttrs,
                                                  (parentNodeName==null) ? children.item(i).getLocalName() : parentNodeName);
                    }
                }
                break;

            // Matching ignores case. For example, a BackgroundColor child with text navy sets the
            // background colour to navy. Text under any other child is ignored.
            case Node.TEXT_NODE:
                if( parentNodeName.equalsIgnoreCase("backgroundimage") ) {
                    appAttrs.setBackgroundImage(node.getNodeValue());
                } else if ( parentNodeName.equalsIgnoreCase("backgroundcolor") ) {
                    appAttrs.setBackgroundColor(node.getNodeValue());
                } else if ( parentNodeName.equalsIgnoreCase("icon") ) {
                    appAttrs.setIcon(node.getNodeValue());
                }
                break;
            default:;
        }

        return appAttrs;
    }

    /**
     * fillCommand takes the document node, extracts
     * all its values, and fills a PackageCommand object
     * @param node
     * @param command
     * @return command
     */
    public PackageCommand fillCommand(Node node, PackageCommand command) {
        // Fills one command from its element: attributes supply the scalar fields, and each child
        // node becomes one PackageOption.
        int type = node.getNodeType();

        switch (type) {

            case Node.ELEMENT_NODE:
                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for(int i = 0; i < attrs.getLength(); i++) {
                        fillCommand(attrs.item(i),command);
                    }
                }
                if( node.hasChildNodes() ) {
                    NodeList children = node.getChildNodes();
                    // The option array has one slot per child node and replaces any options set
                    // earlier on this command. A non-element child would leave a blank
                    // PackageOption in its slot, because fillCommandOptions ignores such nodes.
                    command.setPkgCmdOpts(new PackageOption[children.getLength()]);

                    PackageOption[] pco = command.getPkgCmdOpts();

                    // fillCommandOptions reads only attributes, so each option's values come from
                    // the attributes of its own element.
                    for( int i = 0; i < children.getLength(); i++ ) {
                        pco[i] = fillCommandOptions(children.item(i), new PackageOption());
                    }
                }
                break;

            case Node.ATTRIBUTE_NODE:
                if( node.getLocalName().equalsIgnoreCase("value") ) {
                    command.setValue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("shell") ) {
                    command.setShell(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("required") ) {
                    // A flag is true only for the text true, in any case; any other value, such as
                    // yes or 1, gives false.
                    command.setRequired(node.getNodeValue().equalsIgnoreCase("true"));
                } else if( node.getLocalName().equalsIgnoreCase("grouped") ) {
                    command.setGrouped(node.getNodeValue().equalsIgnoreCase("true"));
                } else if( node.getLocalName().equalsIgnoreCase("fsgrouped") ) {
                    command.setFSGrouped(node.getNodeValue().equalsIgnoreCase("true"));
                } else if( node.getLocalName().equalsIgnoreCase("id") ) {
                    command.setId(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("depends") ) {
                    // Split on commas with no trimming. For example, depends set to a, b gives a
                    // and b with a leading space.
                    command.setDepends(node.getNodeValue().split(","));
                } else if( node.getLocalName().equalsIgnoreCase("errormsg") ) {
                    command.setErrormsg(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("statusmsg") ) {
                    command.setStatusmsg(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("description") ) {
                    command.setDescription(node.getNodeValue());
                }
                break;
            default:;
        }

        return command;
    }

    /**
     * fillCommandArray takes a NodeList, extracts
     * all its values, and fills it in a PackageCommand array object
     * @param nodes
     * @param commands
     * @param section
     */
    public void fillCommandArray( NodeList nodes, PackageCommand[] commands, int section ) {
        // The caller must size commands to at least nodes.getLength(); fillPackageInfo does this
        // from the same child list.
        for(int i = 0; i < nodes.getLength(); i++) {
            commands[i] = fillCommand(nodes.item(i), new PackageCommand());
            // Every command in the list gets the section number passed by fillPackageInfo for the
            // enclosing phase element.
            commands[i].setSection(section);
        }
    }

    /**
     * fillCommandOptions takes the document node, extracts
     * all its values, and fills a PackageOption object
     * @param node
     * @param option
     * @return option
     */
    public PackageOption fillCommandOptions(Node node, PackageOption option) {
        // Reads only the option element's attributes; the child nodes of an option are not
        // visited.
        int type = node.getNodeType();

        switch (type) {

            case Node.ELEMENT_NODE:

                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for(int i = 0; i < attrs.getLength(); i++) {
                        fillCommandOptions(attrs.item(i),option);
                    }
                }
                break;

            case Node.ATTRIBUTE_NODE:

                // Attribute names match in any case, so Name and NAME both set the name;
                // unrecognised attributes are skipped.
                if( node.getLocalName().equalsIgnoreCase("name") ) {
                    option.setName(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("type") ) {
                    // Type is lower-cased, so TEXT and text are stored alike. Choices below are
                    // split on commas without trimming, so a,b,c gives three choices.
                    option.setType(node.getNodeValue().toLowerCase());
                } else if( node.getLocalName().equalsIgnoreCase("choices") ) {
                    option.setChoices(node.getNodeValue().split(","));
                } else if( node.getLocalName().equalsIgnoreCase("customChoice") ) {
                    // Only true, in any case, turns customChoice on; any other value turns it off.
                    option.setChoiceEditable(node.getNodeValue().equalsIgnoreCase("true"));
                } else if( node.getLocalName().equalsIgnoreCase("default") ) {
                    option.setDefaultValue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("truevalue") ) {
                    option.setTruevalue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("falsevalue") ) {
                    option.setFalsevalue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("id") ) {
                    option.setId(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("depends") ) {
                    option.setDepends(node.getNodeValue().split(","));
                } else if( node.getLocalName().equalsIgnoreCase("enabled") ) {
                    option.setEnabled(node.getNodeValue().equalsIgnoreCase("true"));
                } else if( node.getLocalName().equalsIgnoreCase("description") ) {
                    option.setDescription(node.getNodeValue());
                }
                break;

            default:;
        }
        return option;
    }

    /**
     * fillConfigFile takes the document node, extracts
     * all its values, and fills a PackageConfigFile object
     * @param node
     * @param configfile
     * @return configfile
     */
    public PackageConfigFile fillConfigFile( Node node, PackageConfigFile configfile ) {
        // A sub element is handed whole to fillPackageSub and not walked further here. Other
        // elements are walked children first, then attributes, collecting packagefile, remotefile
        // and description.
        int type = node.getNodeType();

        switch( type ) {
            case Node.ELEMENT_NODE:
                if( node.getLocalName().equalsIgnoreCase("sub") ) {
                    // setSub is called once for each sub element met, each time with a new
                    // PackageSub whose values come only from that element.
                    configfile.setSub(fillPackageSub(node, new PackageSub(), node.getLocalName()));
                } else {
                    if( node.hasChildNodes() ) {
                        NodeList children = node.getChildNodes();
                        for( int i = 0; i < children.getLength(); i++ ) {
                            fillConfigFile(children.item(i), configfile);
                        }
                    }
                    if( node.hasAttributes() ) {
                        NamedNodeMap attrs = node.getAttributes();
                        for( int i = 0; i < attrs.getLength(); i++ ) {
                            fillConfigFile(attrs.item(i),configfile);
                        }
                    }
                }
                break;

            case Node.ATTRIBUTE_NODE:
                // Attribute names match in any case. Matching attributes on nested elements are
                // collected into the same config file, because the recursion passes the same
                // object down.
                if( node.getLocalName().equalsIgnoreCase("packagefile") ) {
                    configfile.setPackagefile(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("remotefile") ) {
                    configfile.setRemotefile(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("description") ){
                    configfile.setDescription(node.getNodeValue());
                }
                break;

            default:;
        }
        return configfile;
    }

    /**
     * fillConfigFileArray takes a NodeList, extracts
     * all its values, and fills it in a PackageConfigFile array object
     * @param nodes
     * @param configfiles
     */
    public void fillConfigFileArray( NodeList nodes, PackageConfigFile[] configfiles ) {
        for( int i = 0; i < nodes.getLength(); i++ ) {
            // Each node gets its own PackageConfigFile; the array must have at least
            // nodes.getLength() slots.
            configfiles[i] = fillConfigFile(nodes.item(i), new PackageConfigFile());
        }
    }

    /**
     * fillPackageHeader takes the document node, extracts
     * all its values, and fills a PackageHeader object
     * @param node
     * @param parentNodeName
     * @param phdr the PackageHeader to be filled
     * @return PackageHeader with values set
     */
    public PackageHeader fillPackageHeader( Node node, String parentNodeName, PackageHeader phdr ) {

        // parentNodeName is the local name of the element that owns the node being visited. The
        // text and attribute cases decide by it, so the same text under version and under base
        // lands in different fields.
        int type = node.getNodeType();

        // A null header means a new one is started. fillRegistryHeaders relies on this to get one
        // fresh header for each registry entry.
        if( phdr == null ) {
            phdr = new PackageHeader();
        }

        switch( type ) {

            case Node.ELEMENT_NODE:
                // Checked before the element's own name. An element whose parent is packager, such
                // as its name or uri child, goes to fillPackagerInfo. The packager element itself
                // falls through to the generic walk below.
                if( parentNodeName.equalsIgnoreCase("packager") ) {
                    fillPackagerInfo(node, phdr);
                } else if ( node.getLocalName().equalsIgnoreCase("configfile") ) {
                    // Each configfile element builds a new PackageConfigFile, which is passed to
                    // setConfigfiles.
                    phdr.setConfigfiles( fillConfigFile(node, new PackageConfigFile()) );
                } else if ( node.getLocalName().equalsIgnoreCase("packagesrc") ) {
                    phdr.setPackagesrc(fillPackageHeaderSrc(node, new PackageSrc()));
                } else if( node.getLocalName().equalsIgnoreCase("actions") ) {
                    // The array is sized from the child count of actions. After stripWhiteSpace,
                    // those children are the action elements themselves.
                    phdr.setActions(new PackageAction[node.getChildNodes().getLength()]);
                    fillPackageHeaderAction(node.getChildNodes(), phdr.getActions());
	        } else if( node.getLocalName().equalsIgnoreCase("title") ) {
	            // fillTitle starts with a null role, so a missing role attribute falls back to
	            // TITLE_KEY. tmp[0] is the text and tmp[1] is the role; for example, a title with
	            // role short and text Demo calls setTitle with Demo and short.
	            String[] tmp = fillTitle( node, null );
                    phdr.setTitle(tmp[0], tmp[1]);
                } else if( node.getLocalName().equalsIgnoreCase("installerattributes") ) {
                    // Each attribute block gets a new ApplicationAttributes named after its
                    // element, filled with a null parent name so that its children key their own
                    // text. The constant chooses which application slot it fills.
                    phdr.setAppAttrs(fillApplicationAttributes(node,new ApplicationAttributes(node.getLocalName()),null),PackageHeader.INSTALLER);
                } else if( node.getLocalName().equalsIgnoreCase("explorerattributes") ) {
                    phdr.setAppAttrs(fillApplicationAttributes(node,new ApplicationAttributes(node.getLocalName()),null),PackageHeader.EXPLORER);
                } else if( node.getLocalName().equalsIgnoreCase("monitorattributes") ) {
                    phdr.setAppAttrs(fillApplicationAttributes(node,new ApplicationAttributes(node.getLocalName()),null),PackageHeader.MONITOR);
                } else {
	            // Generic walk for all other elements: attributes first, then children, each told
	            // this element's local name as its parent.
	            if( node.hasAttributes() ) {
	                NamedNodeMap attrs = node.getAttributes();
	                for(int i = 0; i < attrs.getLength(); i++) {
	                    fillPackageHeader(attrs.item(i), node.getLocalName(), phdr);
	                }
	            }
	            if( node.hasChildNodes() ){
	                NodeList children = node.getChildNodes();
	                for( int i = 0; i < children.getLength(); i++ ) {
	                    fillPackageHeader(children.item(i),node.getLocalName(),phdr);
	                }
	            }
	        }
                break;
            case Node.ATTRIBUTE_NODE:
                // forceaccept counts only on license or licenseuri elements. forcechecksum is
                // taken from any other element, and attributes not named here are ignored.
                if( parentNodeName.equalsIgnoreCase("licenseuri") || parentNodeName.equalsIgnoreCase("license") ) {
                    if( node.getLocalName().equalsIgnoreCase("forceaccept") ) {
                        phdr.setForceLicenceAccept(node.getNodeValue().equalsIgnoreCase("true"));
                    }
                } else if( node.getLocalName().equalsIgnoreCase("forcechecksum") ) {
                    phdr.setForcechecksum(node.getNodeValue().equalsIgnoreCase("true"));
                }
                break;
            case Node.TEXT_NODE:
                // Text is routed by the name of the owning element. For example, a version element
                // with text 2.1 sets the header version to 2.1, and checksumuri text goes to
                // setPkgCheckSum.
                if( parentNodeName.equalsIgnoreCase("base") ) {
                    phdr.setBase(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("version") ) {
                    phdr.setVersion(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("description") ) {
                    phdr.setDescription(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("uri") ) {
                    phdr.setUri(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("info") ) {
                    phdr.setInfo(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("infouri") ) {
                    phdr.setInfouri(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("license") ) {
                    phdr.setLicense(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("licenseuri") ) {
                    phdr.setLicenseuri(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("patch") ) {
                    phdr.setPatch(node.getNodeValue());
                } else if( parentNodeName.equalsIgnoreCase("checksumuri") ) {
                    phdr.setPkgCheckSum(node.getNodeValue());
                }

                break;
            default:;
        }

        return phdr;
    }

    /**
     * fillPackageHeaderAction takes a NodeList, extracts
     * all its values, and fills it in a PackageAction array object
     * @param nodes
     * @param actions
     */
    public void fillPackageHeaderAction( NodeList nodes, PackageAction[] actions ) {
        // Creates one PackageAction per node and writes it into the array that fillPackageHeader
        // prepared with the same length.
        for( int i = 0; i < nodes.getLength(); i++ ) {
            actions[i] = fillPackageHeaderAction(nodes.item(i), new PackageAction());
        }
    }

    /**
     * fillPackageHeaderAction takes the document node, extracts
     * all its values, and fills a PackageAction object
     * @param node
     * @param action
     * @return action
     */
    public PackageAction fillPackageHeaderAction(Node node, PackageAction action) {
        // Attributes fill the action itself. Each child node becomes one PackageCommand through
        // fillCommand, replacing any commands already set.
        int type = node.getNodeType();

        switch (type) {

            case Node.ELEMENT_NODE:

                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for( int i = 0; i < attrs.getLength(); i++ ) {
                        fillPackageHeaderAction(attrs.item(i), action);
                    }
                }
                if( node.hasChildNodes() ) {
                    NodeList children = node.getChildNodes();
                    // Unlike fillCommandArray, this sets no section number on the commands.
                    action.setCommands(new PackageCommand[children.getLength()]);
                    PackageCommand[] acmds = action.getCommands();
                    for(int i = 0; i < children.getLength(); i++) {
                        acmds[i] = fillCommand(children.item(i), new PackageCommand());
                    }
                }
                break;

            case Node.ATTRIBUTE_NODE:
                if( node.getLocalName().equalsIgnoreCase("name") ) {
                    action.setName(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("id") ) {
                    action.setId(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("tooltip") ) {
                    action.setTooltip(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("depends") ) {
                    // depends is stored as the raw string here, not split on commas as it is for
                    // commands and options.
                    action.setDepends(node.getNodeValue());
                }
                break;

            default:;
        }
        return action;
    }

    /**
     * fillPackageHeaderSrc takes the document node, extracts
     * all its values, and fills a PackageSrc object
     * @param node
     * @param src
     * @return src
     */
    public PackageSrc fillPackageHeaderSrc(Node node, PackageSrc src) {
        // Collects filter and mode from attributes, and the URI from the text content of the
        // packagesrc element itself.
        int type = node.getNodeType();

        switch (type) {

            case Node.ELEMENT_NODE:

                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for(int i = 0; i < attrs.getLength(); i++) {
                        fillPackageHeaderSrc(attrs.item(i),src);
                    }
                }
                if( node.hasChildNodes() ) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        fillPackageHeaderSrc(children.item(i),src);
                    }
                }
                break;

            case Node.ATTRIBUTE_NODE:
                if( node.getLocalName().equalsIgnoreCase("filter") ) {
                    src.setFilter(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("mode") ) {
                    src.setMode(node.getNodeValue());
                }
                break;

            case Node.TEXT_NODE:
                // Only text directly inside packagesrc counts; text in any nested element is
                // skipped.
                if( node.getParentNode().getLocalName().equalsIgnoreCase("packagesrc") ) {
                    src.setUri(node.getNodeValue());
                }
                break;

            default:;
        }
        return src;
    }

    /**
     * fillPackageInfo takes the document node, extracts
     * all its values, and fills a PackageInfo object
     * @param node
     */
    public void fillPackageInfo( Node node ) {
        // Writes into the pkgInfo field, so it must run only after that field has been set, as
        // PackageParser does.
        int type = node.getNodeType();

        switch(type) {

            case Node.ELEMENT_NODE:
                // header is passed to fillPackageHeader with its own name as parent, together with
                // the header object this PackageInfo already holds, so values go into that
                // existing object.
                if( node.getLocalName().equalsIgnoreCase("header") ) {
                    fillPackageHeader(node,node.getLocalName(),pkgInfo.getHeader());
                } else if( node.getLocalName().equalsIgnoreCase("preparation") ) {
                    // Each phase element gets an array with one slot per child and a fixed section
                    // number: 0 to 4 for preparation through completion, and 6 for uninstallation.
                    pkgInfo.setPreparation(new PackageCommand[node.getChildNodes().getLength()]);
                    fillCommandArray(node.getChildNodes(),pkgInfo.getPreparation(),0);
                } else if( node.getLocalName().equalsIgnoreCase("configuration") ) {
                    pkgInfo.setConfiguration(new PackageCommand[node.getChildNodes().getLength()]);
                    fillCommandArray(node.getChildNodes(),pkgInfo.getConfiguration(),1);
                } else if( node.getLocalName().equalsIgnoreCase("compilation") ) {
                    pkgInfo.setCompilation(new PackageCommand[node.getChildNodes().getLength()]);
                    fillCommandArray(node.getChildNodes(),pkgInfo.getCompilation(),2);
                } else if( node.getLocalName().equalsIgnoreCase("installation") ) {
                    pkgInfo.setInstallation(new PackageCommand[node.getChildNodes().getLength()]);
                    fillCommandArray(node.getChildNodes(),pkgInfo.getInstallation(),3);
                } else if( node.getLocalName().equalsIgnoreCase("completion") ) {
                    pkgInfo.setCompletion(new PackageCommand[node.getChildNodes().getLength()]);
                    fillCommandArray(node.getChildNodes(),pkgInfo.getCompletion(),4);
                } else if( node.getLocalName().equalsIgnoreCase("uninstallation") ) {
                    pkgInfo.setUninstallation(new PackageCommand[node.getChildNodes().getLength()]);
                    fillCommandArray(node.getChildNodes(),pkgInfo.getUninstallation(),6);
                } else {
                    // Any other element, the root included, is walked children first and then
                    // attributes. A version attribute on the root is therefore read after any
                    // version element text directly under it, and wins.
                    if( node.hasChildNodes() ) {
                        NodeList children = node.getChildNodes();
                        for( int i = 0; i < children.getLength(); i++ ) {
                            fillPackageInfo(children.item(i));
                        }
                    }
                    if( node.hasAttributes() ) {
                        NamedNodeMap attrs = node.getAttributes();
                        for( int i = 0; i < attrs.getLength(); i++ ) {
                            fillPackageInfo(attrs.item(i));
                        }
                    }
                }
                break;

            case Node.ATTRIBUTE_NODE:
                // forceadvanced is true only for true, in any case; rest gives the format version
                // string.
                if( node.getLocalName().equalsIgnoreCase("forceadvanced") ) {
                    pkgInfo.setForceAdvanced(node.getNodeValue().equalsIgnoreCase("true"));
                } else if( node.getLocalName().equalsIgnoreCase("rest") ) {
                    pkgInfo.setRestVersion(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("version")) {
                    pkgInfo.setVersion(node.getNodeValue());
                }
                break;

            case Node.TEXT_NODE:
                // Compares the parent's full node name rather than its local name, while the rest
                // of this method uses local names.
                if( node.getParentNode().getNodeName().equalsIgnoreCase("version") ) {
                    pkgInfo.setVersion(node.getNodeValue());
                }
                break;

            default:;
        }
    }

    /**
     * fillPackageSub takes the document node, extracts
     * all its values, and fills a PackageSub object
     * @param node
     * @param sub
     * @param parentName
     * @return sub
     */
    public PackageSub fillPackageSub(Node node, PackageSub sub, String parentName) {
        // Each attribute fills the sub according to its own name, and any text node beneath the
        // element becomes the default value.
        int type = node.getNodeType();

        switch (type) {

            case Node.ELEMENT_NODE:
                if (node.hasAttributes()) {
                    NamedNodeMap attrs = node.getAttributes();
                    for(int i = 0; i < attrs.getLength(); i++) {
                        fillPackageSub(attrs.item(i), sub, node.getLocalName());
                    }
                }
                // Children are visited after attributes, so text content replaces a default
                // attribute. For example, a sub with default 8080 and text 9090 ends with default
                // 9090.
                if (node.hasChildNodes()) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        fillPackageSub(children.item(i),sub,node.getLocalName());
                    }
                }
                break;
            case Node.ATTRIBUTE_NODE:
                if( node.getLocalName().equalsIgnoreCase("name") ) {
                    sub.setName(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("description") ) {
                    sub.setDescription(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("format") ) {
                    sub.setFormat(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("default") ) {
                    sub.setDefaultValue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("type") ) {
                    // Type is lower-cased and choices are split on commas, matching how
                    // fillCommandOptions treats the same attributes.
                    sub.setType(node.getNodeValue().toLowerCase());
                } else if( node.getLocalName().equalsIgnoreCase("truevalue") ) {
                    sub.setTruevalue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("falsevalue") ) {
                    sub.setFalsevalue(node.getNodeValue());
                } else if( node.getLocalName().equalsIgnoreCase("choices") ) {
                    sub.setChoices(node.getNodeValue().split(","));
                } else if( node.getLocalName().equalsIgnoreCase("customChoice") ) {
                    sub.setChoiceEditable(node.getNodeValue().equalsIgnoreCase("true"));
                }
                break;

            case Node.TEXT_NODE:
                sub.setDefaultValue(node.getNodeValue());
                break;

            default:;
        }
        return sub;
    }

    /**
     * fillPackagerInfo takes the document node, extracts
     * all its values, and fills a PackageHeader object
     * @param node
     * @param phdr
     */
    public void fillPackagerInfo( Node node, PackageHeader phdr ) {
        // Reads only text: text whose enclosing element is name sets the packager, and text under
        // uri sets the packager URI. Attributes are not visited.
        int type = node.getNodeType();

        switch(type) {

            case Node.ELEMENT_NODE:
                if (node.hasChildNodes()) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        fillPackagerInfo(children.item(i),phdr);
                    }
                }
                break;
            case Node.TEXT_NODE:
                // The parent of a text node is its enclosing element; the match ignores case.
                if( node.getParentNode().getLocalName().equalsIgnoreCase("name") ) {
                    phdr.setPackager(node.getNodeValue());
                } else if( node.getParentNode().getLocalName().equalsIgnoreCase("uri") ) {
                    phdr.setPackageruri(node.getNodeValue());
                }
                break;
            
            default:;
        }
    }

    /**
     * fillRegistry takes the document node, extracts
     * all its values, and fills a Registry object
     * @param node
     * @param parentName
     */
    public void fillRegistry(Node node, String parentName) {
        // Element names here match without regard to case, but the knownhosts text check uses
        // equals, so only the exact lower-case name matches.
        int type = node.getNodeType();

        switch( type ) {

            case Node.ELEMENT_NODE:
                if( node.getLocalName().equalsIgnoreCase("packageheaders") ) {
                    // Each child of packageheaders becomes one header added to the registry.
                    fillRegistryHeaders(node.getChildNodes());
                } else if( node.getLocalName().equalsIgnoreCase("keys") ) {
                    NodeList nodes = node.getChildNodes();
                    for( int i = 0; i < nodes.getLength(); i++ ) {
                        // Each child of keys is walked separately, starting with its own node name
                        // as the parent name.
                        fillRegistryEnvironmentKeys(nodes.item(i),nodes.item(i).getNodeName());
                    }
                } else if( node.getLocalName().equalsIgnoreCase("locations") ) {
                    NodeList nodes = node.getChildNodes();
                    if( nodes != null ) {
                        fillRegistryLocations(nodes);
                    }
                } else {
                    if( node.hasChildNodes() ) {
                        NodeList children = node.getChildNodes();
                        for( int i = 0; i < children.getLength(); i++ ) {
                            fillRegistry(children.item(i),node.getNodeName());
                        }
                    }
                    if( node.hasAttributes() ) {
                        NamedNodeMap attrs = node.getAttributes();
                        for( int i = 0; i < attrs.getLength(); i++ ) {
                            // Attribute nodes fall to the default case, so registry attributes
                            // outside the named sections are ignored.
                            fillRegistry(attrs.item(i),((Attr)attrs.item(i)).getLocalName());
                        }
                    }
                }
                break;

            case Node.TEXT_NODE:
                if( parentName.equals("knownhosts") ) {
                    registry.setKnownhosts(node.getNodeValue());
                }
                break;

            default:;
        }
    }

    /**
     * fillRegistryEnvironmentKeys takes the document node, extracts
     * all its values, and fills a key in a Registy object
     * @param node
     * @param parentName
     */
    public void fillRegistryEnvironmentKeys(Node node, String parentName) {
        // Adds one key for each text node whose enclosing element is exactly key, at any depth
        // under the node it started on. Attribute nodes are visited but contribute nothing.
        int type = node.getNodeType();

        switch( type ) {

            case Node.ELEMENT_NODE:
                if( node.hasChildNodes() ) {
                    NodeList children = node.getChildNodes();
                    for( int j = 0; j < children.getLength(); j++ ) {
                        fillRegistryEnvironmentKeys(children.item(j), node.getLocalName());
                    }
                }
                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for( int i = 0; i < attrs.getLength(); i++ ) {
                        fillRegistryEnvironmentKeys(attrs.item(i),((Attr)attrs.item(i)).getLocalName());
                    }
                }
                break;

            case Node.TEXT_NODE:
                if( parentName.equals("key") ) {
                    // The text is added as it stands, without trimming.
                    registry.addKey(node.getNodeValue());
                }
                break;

            default:;
        }
    }

    /**
     * fillRegistryEvent takes the document node, extracts
     * all its values, and fills a RegistryEvent object
     * @param node
     * @param parentName
     * @param re the Registry Event to be filled
     * @return RegistryEvent with values set
     */
    public RegistryEvent fillRegistryEvent(Node node, String parentName, RegistryEvent re ) {
        // Fills one event from text under timestamp and status, and from a type attribute on any
        // element visited.
        int type = node.getNodeType();
        switch( type ) {

            case Node.ELEMENT_NODE:
                if( node.hasChildNodes() ) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        fillRegistryEvent(children.item(i),node.getLocalName(),re);
                    }
                }
                if( node.hasAttributes() ) {
                    NamedNodeMap attrs = node.getAttributes();
                    for( int i = 0; i < attrs.getLength(); i++ ) {
                        fillRegistryEvent(attrs.item(i),((Attr)attrs.item(i)).getLocalName(),re);
                    }
                }
                break;

            case Node.TEXT_NODE:
                // Names are compared with equals, so an element such as Timestamp in another case
                // is ignored.
                if( parentName.equals("timestamp") ) {
                    re.setTimestamp(node.getNodeValue());
                } else if( parentName.equals("status") ) {
                    re.setStatus(node.getNodeValue());
                }
                break;

            case Node.ATTRIBUTE_NODE:
                if( node.getLocalName().equals("type")) {
                    re.setType(node.getNodeValue());
                }
                break;

            default:;
        }
        return re;
    }

    /**
     * fillRegistryHeaders takes a NodeList, extracts
     * all its values, and adds the PackageHeaders to the registry
     * @param nodes
     */
    public void fillRegistryHeaders( NodeList nodes ) {
        for( int i = 0; i < nodes.getLength(); i++ ) {
            registry.addPackageHeader(fillPackageHeader(nodes.item(i),nodes.item(i).getNodeName(),null));
        }
    }

    /**
     * fillRegistryLocation takes the document node, extracts
     * all its values, and fills a RegistryLocation object
     * @param node
     * @param parentName
     * @param rl the Registry Location item to be filled
     * @return RegistryLocation with values set
     */
    public RegistryLocation fillRegistryLocation(Node node, String parentName, RegistryLocation rl) {
        // A packages element is handed to fillRegistryPackages. Everything else is walked children
        // first, then attributes, collecting user, host and port text.
        int type = node.getNodeType();
        switch( type ) {

            case Node.ELEMENT_NODE:
                if( node.getLocalName().equalsIgnoreCase("packages") ) {
                    fillRegistryPackages(node.getChildNodes(), rl);
                } else {
                    if( node.hasChildNodes() ) {
                        NodeList children = node.getChildNodes();
                        for( int i = 0; i < children.getLength(); i++ ) {
                            fillRegistryLocation(children.item(i),node.getLocalName(),rl);
                        }
                    }
                    if( node.hasAttributes() ) {
                        NamedNodeMap attrs = node.getAttributes();
                        for( int i = 0; i < attrs.getLength(); i++ ) {
                            fillRegistryLocation(attrs.item(i),((Attr)attrs.item(i)).getLocalName(), rl);
                        }
                    }
                }
                break;
            case Node.TEXT_NODE:
                if( parentName.equals("user") ) {
                    rl.setUser(node.getNodeValue());
                } else if( parentName.equals("host") ) {
                    rl.setHost(node.getNodeValue());
                } else if( parentName.equals("port") ) {
                    // Port text must be a plain decimal integer, or Integer.parseInt throws
                    // NumberFormatException. That exception escapes to RegistryParser, which then
                    // returns null. Surrounding spaces also fail, since kept text is not trimmed.
                    rl.setPort(Integer.parseInt(node.getNodeValue()));
                }
                break;

            default:;
        }
        return rl;
    }

    /**
     * fillRegistryLocations takes a NodeList, extracts
     * all its values, and adds the RegistryLocations to the registry
     * @param nodes
     */
    public void fillRegistryLocations( NodeList nodes ){
        for( int i = 0; i < nodes.getLength(); i++ ) {
            // Each location gets a fresh RegistryLocation and is added even if it held no
            // recognised fields.
            RegistryLocation rl = fillRegistryLocation(nodes.item(i),nodes.item(i).getNodeName(), new RegistryLocation());
            registry.addLocation(rl);
        }
    }

    /**
     * fillRegistryPackage takes the document node, extracts
     * all its values, and fills a RegistryPackage object
     * @param node
     * @param parentName
     * @param rp the Registry Package item to be filled
     * @return RegistryPackage with values set
     */
    public RegistryPackage fillRegistryPackage(Node node, String parentName, RegistryPackage rp) {
        // Dispatches three ways: history children become events, a group element becomes one
        // type-and-text pair, and everything else is walked for name and version text.
        int type = node.getNodeType();
        switch( type ) {

            case Node.ELEMENT_NODE:
                if( node.getLocalName().equalsIgnoreCase("history") ) {
                    NodeList nodes = node.getChildNodes();
                    for( int i = 0; i < nodes.getLength(); i++ ) {
                        // Each event starts with three empty strings, so fields missing from the
                        // XML stay empty rather than null.
                        rp.addEvent(fillRegistryEvent(nodes.item(i), node.getNodeName(), new RegistryEvent("","","")));
                    }
                } else if( node.getLocalName().equals("group") ) {
                    // Both parts default to empty strings. type comes from the type attribute and
                    // group from the text child, with the last one winning if there are several.
                    // For example, a group with type build and text dev adds build and dev.
                    String stype = "";
                    String group = "";
                    if( node.hasAttributes() ) {
                        NamedNodeMap attrs = node.getAttributes();
                        for( int i = 0; i < attrs.getLength(); i++ ) {
                            Node tmpN = attrs.item(i);
                            if( tmpN.getNodeName().equals("type") ) {
                                stype = tmpN.getNodeValue();
                            } else if( tmpN.getNodeName().equals("master") ) {
                                // ignored
                            }
                        }
                    }
                    if( node.hasChildNodes() ) {
                        NodeList nodes = node.getChildNodes();
                        for( int i = 0; i < nodes.getLength(); i++ ) {
                            Node tmpN = nodes.item(i);
                            // #text is the DOM node name of text nodes, so this selects the text
                            // children.
                            if( tmpN.getNodeName().equals("#text") ) {
                                group = tmpN.getNodeValue();
                            }
                        }
                    }
                    rp.addGroup(stype,group);
                } else {
                    if( node.hasChildNodes() ) {
                        NodeList children = node.getChildNodes();
                        for( int i = 0; i < children.getLength(); i++ ) {
                            fillRegistryPackage(children.item(i), node.getLocalName(),rp);
                        }
                    }
                    if( node.hasAttributes() ) {
                        NamedNodeMap attrs = node.getAttributes();
                        for( int i = 0; i < attrs.getLength(); i++ ) {
                            fillRegistryPackage(attrs.item(i), ((Attr)attrs.item(i)).getLocalName(),rp);
                        }
                    }
                }
                break;

            case Node.TEXT_NODE:
                // name and version match with equals; other text in the package subtree is
                // ignored.
                if( parentName.equals("name") ) {
                    rp.setName(node.getNodeValue());
                } else if( parentName.equals("version") ) {
                    rp.setVersion(node.getNodeValue());
                }
                break;

            default:;
        }
        return rp;
    }

    /**
     * fillRegistryPackages takes a NodeList, extracts
     * all its values, and adds the RegistryPackages to the location
     * @param nodes
     * @param rl the Registry location the Package belongs to
     */
    public void fillRegistryPackages( NodeList nodes, RegistryLocation rl ) {
        for( int i = 0; i < nodes.getLength(); i++ ) {
            // Creates one new RegistryPackage for each child of packages and adds them to this
            // location in document order.
            rl.addPackage(fillRegistryPackage(nodes.item(i),nodes.item(i).getNodeName(), new RegistryPackage()));
        }
    }

    /**
     * fillTitle takes the document node, extracts
     * all its values, and gets the title contents
     * @param node
     * @param role - role of the wanted title string
     * @return title string and its role
     */
    public String[] fillTitle( Node node, String role) {
        // Returns a two-slot array holding the text in slot 0 and the role in slot 1. The role
        // parameter seeds slot 1, and a role attribute overrides it.
        String[] title = new String[2];
        title[1] = role;
        int type = node.getNodeType();
        switch( type ) {
            case Node.ELEMENT_NODE:
                if( node.hasAttributes()) {
                    NamedNodeMap attrs = node.getAttributes();
                    for( int i = 0; i < attrs.getLength(); i++ ) {
                        if( attrs.item(i).getLocalName().equalsIgnoreCase("role") ) {
                            title[1] = attrs.item(i).getNodeValue();
                        }
                    }
                }
                // With no role from the caller or from an attribute, the role defaults to
                // TITLE_KEY.
                if( title[1] == null ) {
                    title[1] = PackageHeader.TITLE_KEY;
                }
                if (node.hasChildNodes()) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        // Each child call returns a new array that replaces title, so the last
                        // child's text and role are kept. With no children at all, slot 0 stays
                        // null.
                        title = fillTitle(children.item(i),title[1]);
                    }
                }
                break;
            case Node.TEXT_NODE:
                title[0] = node.getNodeValue();
                break;
            default:;
        }
        return title;
    }

    /**
     * printDomTree takes the document node constructed and prints it out to the given PrintStream
     * @param node
     * @param os
     * @param spaces (this is here just for output formatting purposes)
     * @return boolean - whether the closing tag of the parent should be indented
     */
    public boolean printDomTree(Node node, PrintStream os, String spaces) {
        // Writes the node recursively. spaces is the prefix placed before each opening tag and
        // grows by two spaces per level. When printing starts from a document node it begins with
        // a newline, so each element starts on its own line.
        int type = node.getNodeType();
        boolean bSpaces = true;
        switch( type ) {

        case Node.ELEMENT_NODE:
            // opening tag
            os.print(spaces + '<');
            // A namespaced element is written with its namespace URI and a colon before the name,
            // not with a prefix.
            if (node.getNamespaceURI() != null) os.print(node.getNamespaceURI() +':');
            os.print(node.getNodeName());

            // print attributes
            NamedNodeMap attrs = node.getAttributes();
            for( int i = 0; i < attrs.getLength(); i++ ) {
                Node attr = attrs.item(i);
                // Attributes go through the ATTRIBUTE_NODE case and are written inline inside the
                // opening tag.
                printDomTree(attr, os, spaces + "  ");
            }
            // is the element empty?
            int len = 0;
            if (node.hasChildNodes()) {
                NodeList children = node.getChildNodes();
                os.print('>');
                len = children.getLength();
                for( int i = 0; i < len; i++ ) {
                    // Only the last child's result is kept. If that child was text, the closing
                    // tag follows it directly, so an element like version with text 2.1 stays on
                    // one line. If it was an element, the closing tag gets its own indented line.
                    bSpaces = printDomTree(children.item(i), os, spaces + "  ");
                }
                // closing tag
                os.print((bSpaces ? spaces:"") + '<');
                os.print('/');
                if (node.getNamespaceURI() != null) os.print(node.getNamespaceURI() +':');
                os.print(node.getNodeName());
                os.print('>');
            } else {
                // An element without children is written in self-closing form.
                os.print("/>");
            }
            // An element tells its parent to indent the parent's closing tag.
            bSpaces = true;
            break;

        case Node.ATTRIBUTE_NODE:
            // Attribute values pass through CharacterEncoder.encodeString before being quoted, as
            // text nodes do, while CDATA and comment content is written raw.
            String value =  CharacterEncoder.encodeString(((Attr)node).getValue());
            String name =  node.getNodeName();
            os.print(" " + name + "=\"" + value + '"');
            break;

        case Node.TEXT_NODE:
            os.print(CharacterEncoder.encodeString(node.getNodeValue()));
            bSpaces = false;
            break;

        case Node.CDATA_SECTION_NODE:
            os.print(spaces + "<![CDATA[");
            os.print(node.getNodeValue());
            os.print("]]>");
            break;

        case Node.ENTITY_REFERENCE_NODE:
            // Entity references are written back by name without being expanded.
            os.print('&');
            os.print(node.getNodeName());
            os.print(';');
            break;

        case Node.PROCESSING_INSTRUCTION_NODE:
            os.print(spaces + "<?");
            os.print(node.getNodeName());
            os.print(' ');
            os.print(node.getNodeValue());
            os.print("?>");
            break;

        case Node.COMMENT_NODE:
            os.print(spaces + "<!-- ");
            os.print(node.getNodeValue());
            os.print("-->");
            break;

        case Node.DOCUMENT_NODE:
            // XML declaration
            os.print("<?xml version=\"1.0\" ?>");
            // Only the document element is printed after the declaration, starting after a newline
            // with two spaces.
            printDomTree(((Document) node).getDocumentElement(), os, "\n" + spaces + "  ");
            break;

        default:;
        }

        // Stays true for attribute, CDATA, entity reference, processing instruction and comment
        // nodes, so a closing tag that follows them is indented.
        return bSpaces;
    }

    /**
     * setUpParser sets ups the parser when given an URI
     * @param uri the URI of the XML document to parse
     * @return document object
     */
    public Document setUpParser( String uri ) throws FileNotFoundException  {
        // The string becomes the source's system ID, a URI or file path that the parser opens
        // itself.
        return setUpParser(new InputSource( uri ));
    }

    /**
     * setUpParser sets ups the parser when given an input stream
     * @param uri the InputStream of the XML document to parse
     * @return document object
     */
    public Document setUpParser( InputStream uri ) throws FileNotFoundException  {
        // The stream becomes a byte-stream source with no system ID.
        return setUpParser(new InputSource( uri ));
    }

    /**
     * setUpParser sets ups the parser when given an input source
     * @param uri the InputSource of the XML document to parse
     * @return document object
     */
    public Document setUpParser( InputSource uri ) throws FileNotFoundException {
        try {
            // try to find a suitable parser (xerces)
            DOMParser parser = null;
            try {
                parser = new DOMParser();
            } catch (Exception e) {
                // ignored
            }

            // resolve entities
            parser.setEntityResolver(new EntityResolver() {
                // Schema references are matched by the ending of their system ID. The classpath
                // copy is used when found; otherwise the system ID is opened as a URL. Any other
                // external entity reads as empty.
                public InputSource resolveEntity(String publicID, String systemID)
                    throws IOException, SAXException {

                    // prefer the bundled schemas, fall back to the system ID
                    URL schemaURL = null;
                    // The versioned and unversioned package schema names both map to the same
                    // bundled file, and the registry names below do the same.
                    if (systemID.endsWith("restpackage-1_0.xsd") ||
                        systemID.endsWith("restpackage.xsd")) {
                        schemaURL  = getClass().getResource("/restpackage.xsd");
                        if (schemaURL == null) {
                            schemaURL = new URL(systemID);
                        }
                        InputStream inp = schemaURL.openStream();
                        return new InputSource(inp);
                    } else if (systemID.endsWith("restregistry-1_0.xsd") ||
                               systemID.endsWith("restregistry.xsd")) {
                        schemaURL = getClass().getResource("/restregistry.xsd");
                        if (schemaURL == null) {
                            schemaURL = new URL(systemID);
                        }
                        InputStream inp = schemaURL.openStream();
                        return new InputSource(inp);
                    }
                    // other external resources are not loaded
                    return new InputSource(new StringReader(""));
                }
            });

            // set features and properties
            parser.setFeature("http://xml.org/sax/features/validation", true);
            // Whitespace that the grammar marks as ignorable is left out of the DOM;
            // stripWhiteSpace removes any remaining blank text afterwards.
            parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
            // Schema validation is on, while full schema checking and PSVI augmentation are off.
            parser.setFeature("http://apache.org/xml/features/validation/schema", true);
            parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
            parser.setFeature("http://apache.org/xml/features/validation/schema/augment-psvi", false);
            parser.setFeature("http://apache.org/xml/features/validation/warn-on-duplicate-attdef", true);
            // External general and parameter entities are not loaded, and the Xerces security
            // manager applies its built-in limits during parsing.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());

            // register ourself for error handling
            parser.setErrorHandler(this);

            // parse the document
            parser.parse( uri );
            // Because error and fatalError turn validation errors into exceptions, a document is
            // returned only when it parsed and validated; warnings alone do not stop it.
            return parser.getDocument();

        // if there's a FileNotFoundException pass it on
        } catch ( FileNotFoundException e ) {
            // Rethrown so that RegistryParser can map a missing file to an empty registry.
            throw e;

        // catch any exceptions thrown when setting up parser
        }  catch( Exception e ) {
            System.err.println( "Sorry, an error occurred: " + e );
            // Every other failure, including validation errors, becomes null after one line on
            // standard error.
            return null;
        }
    }

    /**
     * Returns the elements ordered by their toString values; a null collection gives an empty
     * array.
     */
    public static Object[] sort(Collection h) {
        // sorts the collection's elements by their string form

        Object[] e;
        if (h != null) {
            e = h.toArray();
        } else {
            e = new Object[0];
        }

        // Arrays.sort on objects is stable, so elements with equal strings keep the collection's
        // iteration order. Because strings are compared, 10 sorts before 9.
        Arrays.sort(e, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Object v1 = o1.toString();
                    Object v2 = o2.toString();
                    return ((Comparable)v1).compareTo(v2);
                }
            });

        return e;
    }

    /**
     * Returns the entries ordered by value in ascending natural order. All values must be mutually
     * Comparable, or the sort throws ClassCastException.
     */
    public static Map.Entry[] sortHashtable(Hashtable h) {
        // sorts hashtable entries by their values

        Set set = h.entrySet();
        Map.Entry[] entries =
            (Map.Entry[]) set.toArray(new Map.Entry[set.size()]);
        // Keys play no part in the order, so entries with equal values keep the order in which the
        // entry set produced them.
        Arrays.sort(entries, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Object v1 = ((Map.Entry)o1).getValue();
                    Object v2 = ((Map.Entry)o2).getValue();
                    return ((Comparable)v1).compareTo(v2);
                }
            });

        return entries;
    }

    /**
     * stripWhiteSpace takes the document node and removes irrelevant whitespace from the document tree
     * @param node to strip whitespace from the document tree
     * @return true if the node should be removed from it's parent node, false otherwise
     */
    public boolean stripWhiteSpace(Node node) {
        // Returns true when the node itself should be removed. Elements clean their own children
        // and are never removed.
        int type = node.getNodeType();

        switch( type ) {
            case Node.ELEMENT_NODE:
                if (node.hasChildNodes()) {
                    NodeList children = node.getChildNodes();
                    for( int i = 0; i < children.getLength(); i++ ) {
                        if (stripWhiteSpace(children.item(i) )) {
                            // The child list is live, so removing an item shifts the rest down,
                            // and i is stepped back to visit the item now at that index. For
                            // example, with children blank text, element, comment: index 0 is
                            // removed and revisited as the element, then the comment at index 1 is
                            // removed.
                            node.removeChild(children.item(i));
                            i--;
                        }
                    }
                }
                break;

            case Node.TEXT_NODE:
                // check the trimmed value's contents
                String tmpS = node.getNodeValue().trim();
                // Text that is blank after trimming, or that begins with <!-- after trimming,
                // counts as removable.
                return (tmpS.equalsIgnoreCase("") || tmpS.startsWith("<!--"));

            case Node.COMMENT_NODE:
                // Comments, like notation nodes below, are dropped from the tree in every case.
                return true;

            case Node.DOCUMENT_NODE:
                // A document node cleans its root element and is itself kept.
                stripWhiteSpace(((Document) node).getDocumentElement() );
                break;

            case Node.NOTATION_NODE:
                return true;

            default:;
        }

        return false;
    }

    /**
     * validateXML validates the given XML file against its schema.
     * @param xmlfile the file to parse
     */
    public void validateXML(String xmlfile) throws Exception  {
        // A null document means parsing or validation failed, and the error handlers have already
        // printed the details.
        Document doc = setUpParser(xmlfile);
        if( doc == null ) throw new Exception("Setting up parser for " + xmlfile + " failed.");
    }

    public void warning( SAXParseException ex ) {
        // Warnings are recorded and printed, for example [Warning] pkg.xml:3:1: followed by the
        // message, but not thrown, so parsing carries on.
        documentHadWarnings = true;
        documentIsValid = false;
        System.err.println( "[Warning] "
                            +getLocationString(ex)+": "
                            +ex.getMessage() );
    }

    /**
     * writePackage writes the given PackageInfo to the given URL.
     * @param location of the package info file
     * @param pkgInfo that describes the package
     * @param appTitle application title for the XML comment
     */
    public void writePackage(URL location, PackageInfo pkgInfo, String appTitle) {
        try {
            // The connection is opened for output, and its stream is handed to the stream
            // overload, which does all the writing.
            java.net.URLConnection conn = location.openConnection();
            conn.setDoOutput(true);
            writePackage(conn.getOutputStream(),pkgInfo,appTitle);
        } catch (Exception e) {
            System.err.println( "Sorry, an error occurred: " + e );
            e.printStackTrace();
        }
    }

    /**
     * writePackage writes the given PackageInfo to the given OutputStream.
     * @param location of the package info file
     * @param pkgInfo that describes the package
     * @param appTitle application title for the XML comment
     */
    public void writePackage(OutputStream location,PackageInfo pkgInfo, String appTitle) {
        try {
            // A plain JAXP builder is used only to create an empty Document for the model to
            // populate; nothing is parsed here.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();  
            builder.setErrorHandler( this );
            Document doc = builder.newDocument();

            // A null title falls back to ReST Packager in the generated comment.
            if( appTitle == null ) {
                appTitle = "ReST Packager";
            }

            // create a new timestamp
            Date d = new Date();

            // The pkgInfo parameter shadows the field of the same name, so the object passed in is
            // written, not the one PackageParser last filled.
            pkgInfo.getDocumentNode(doc,null);
            // The comment is appended to the document node after the model's call and names the
            // application, the user.name property and the current time.
            doc.appendChild(doc.createComment("Automatically generated with the " +
                                              appTitle + " by " + System.getProperty("user.name") +
                                              " on " + d.toString()));
            // The PrintStream writes UTF-8 and flushes automatically; printDomTree writes from the
            // XML declaration down.
            printDomTree(doc,new PrintStream( location, true, "UTF-8" ),"");
        } catch( Exception e ) {
            System.err.println( "Sorry, an error occurred: " + e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * writeRegistry writes the given Registry to the given location
     * @param location of the registry file
     * @param registry object to write out
     */
    public void writeRegistry(String location,Registry registry) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();  
            builder.setErrorHandler( this );
            Document doc = builder.newDocument();

            // As in writePackage, the parameter shadows the registry field, so the given object is
            // the one written.
            registry.getDocumentNode(doc,null);
            // FileOutputStream creates or truncates the file at location. A missing parent
            // directory makes it throw, and the exception is printed by the catch here.
            printDomTree(doc,new PrintStream( new FileOutputStream(new File(location)), true, "UTF-8" ),"");
        } catch( Exception e ) {
            System.err.println( "Sorry, an error occurred: " + e );
            e.printStackTrace();
        }
    }

    /**
     * <p>Returns a string of the location.</p>
     *
     * @param ex The exception to create the string from.
     *
     * @return A string of the location.
     */
    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1) 
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());

        return str.toString();

    } // getLocationString(SAXParseException):String


}
