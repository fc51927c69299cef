/*
 * Builds small XML messages of the form Devices > Device, where Device holds an ID or a COMMAND
 * child plus the payload, and returns them as strings, or null when building fails. The
 * createXmlDom overloads differ in how the payload is assembled: a single tag/value pair, a chain
 * climbed from a component up to its device, or a change map grouped by key. Each builder makes a
 * fresh DocumentBuilder and attaches Device to Devices only after filling it. At FINE logging it
 * dumps the indented DOM to standard output, then serializes it through getStringFromDocument.
 * writeDocumentToXmlFile instead writes a given DOM into a file resolved from an ORD.
 */
package com.branonor.smartRoomUtilities.xml;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomGroup;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomProperty;
import com.branonor.smartRoomUtilities.extensions.BOasSmartRoomDeviceExt;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomTagValueStruct;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;

import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BXmlFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Klasse zum Senden von updates an das Device als String als Xml.
 *
 *
 */
public class OasXmlDomWriter {

    /**
     * Private constructor, so callers use only the static methods.
     */
    private OasXmlDomWriter() {
    }

    /**
     * Looks up the device id of the property through OasSmartRoomUtils and delegates to the string
     * overload, so the output has an ID element and one element named propTag.
     */
    public static String createXmlDom(BOasSmartRoomProperty property, String propTag, String propValue) {
        return createXmlDom(OasSmartRoomUtils.getDeviceId(property), propTag, propValue);
    }

    /**
     * Example: deviceId "7", propTag "Temp" and propValue "21" give Devices > Device > ID "7",
     * Temp "21". propTag must be a legal XML element name; otherwise createElement throws, the
     * message is logged as a warning and null is returned.
     */
    public static String createXmlDom(String deviceId, String propTag, String propValue) {


        DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder icBuilder;
        try {
            icBuilder = icFactory.newDocumentBuilder();

            Document doc = icBuilder.newDocument();
            // Every builder here marks its document standalone before serialization, so all
            // messages share the same XML declaration.
            doc.setXmlStandalone(true);
            Element devicesElement = doc.createElement("Devices");

            doc.appendChild(devicesElement);

            //Zuerst device element und dann die id
            Element deviceElement = doc.createElement("Device");


            // ID is appended first because DOM children keep insertion order, so the ID always
            // precedes the payload element.
            Element idNode = doc.createElement("ID");
            idNode.appendChild(doc.createTextNode(deviceId));
            deviceElement.appendChild(idNode);

            //Die eigentlichen Properties
            Element changedElement = doc.createElement(propTag);
            changedElement.appendChild(doc.createTextNode(propValue));
            deviceElement.appendChild(changedElement);


            devicesElement.appendChild(deviceElement);

            // The debug dump happens before serialization and only when FINE is loggable.
            if(log.isLoggable(Level.FINE)) {
                printXMLDOM(doc);
            }

            // This may also be null, because getStringFromDocument returns null on a transform
            // failure instead of throwing.
            return getStringFromDocument(doc);

        } catch (Exception e) {
            log.warning("[OasXmlDomWriter.createXmlDom]" + e.getMessage());
            return null;
        }
    }


    /**
     * The COMMAND text is the prefix joined to the number, e.g. id 5 gives
     * "CMD_CREATE_XMLDEVICE:5".
     */
    public static String createXmlVirtualRoom(int id) {
        return buildXmlCommand("" + id, "CMD_CREATE_XMLDEVICE:");
    }

    public static String deleteXmlVirtualRoom(int id) {
        return buildXmlCommand("" + id, "CMD_DELETE_XMLDEVICE:");
    }

    /**
     * roomId is appended unchanged after the colon of the prefix.
     */
    public static String connectXmlVirtualRoom(String roomId) {
        return buildXmlCommand(roomId, "CMD_CONNECT_XMLDEVICE:");
    }
    
    /**
     * With an empty id the COMMAND text is just "CMD_SET_NETWORK"; this prefix has no colon.
     */
    public static String sendNetworkChangeCommand() {
        return buildXmlCommand("", "CMD_SET_NETWORK");
    }

    /**
     * Shared command builder: Device carries one COMMAND child whose text is command followed by
     * id, and no ID element. A failure prints a stack trace and returns null.
     */
    private static String buildXmlCommand(String id, String command) {
        DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder icBuilder;
        try {
            icBuilder = icFactory.newDocumentBuilder();

            Document doc = icBuilder.newDocument();
            doc.setXmlStandalone(true);
            Element devicesElement = doc.createElement("Devices");
            doc.appendChild(devicesElement);

            //Zuerst device element und dann die id
            Element deviceElement = doc.createElement("Device");

            Element commandNode = doc.createElement("COMMAND");
            commandNode.appendChild(doc.createTextNode(command + id));
            deviceElement.appendChild(commandNode);

            devicesElement.appendChild(deviceElement);

            if(log.isLoggable(Level.FINE)) {
                printXMLDOM(doc);
            }
            return getStringFromDocument(doc);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Nests the change from the inside out. propTag and propValue go into an element named by
     * currentComponent's tag, and that element is wrapped in turn by the tag of each ancestor
     * until a device or device extension is reached. Example: for a property tagged "Light" under
     * an ancestor tagged "Room" under a device, the result is Device > ID, Room > Light > propTag.
     */
    public static String createXmlDom(BComplex parent, BComponent currentComponent, String propTag, String propValue) {

        DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder icBuilder;
        try {
            icBuilder = icFactory.newDocumentBuilder();

            Document doc = icBuilder.newDocument();
            doc.setXmlStandalone(true);
            Element devicesElement = doc.createElement("Devices");

            doc.appendChild(devicesElement);

            //Zuerst device element und dann die id
            Element deviceElement = doc.createElement("Device");

            Element idNode = doc.createElement("ID");
            idNode.appendChild(doc.createTextNode(OasSmartRoomUtils.getDeviceId(parent)));
            deviceElement.appendChild(idNode);
            // getTag yields "" for anything that is not a BOasSmartRoomProperty, and
            // createElement("") throws, so such a component makes the method return null.
            String currentTag = getTag(currentComponent);
            Element thisElement = doc.createElement(currentTag);

            //Set attributes
            if (currentComponent instanceof BOasSmartRoomProperty && ((BOasSmartRoomProperty) currentComponent).hasAttributes()) {
                for (BOasSmartRoomAttribute attribute : ((BOasSmartRoomProperty) currentComponent).getAttributeList()) {
                    thisElement.setAttribute(attribute.getAttributeName(), attribute.getAttributeValue());
                }
            }

            //Die eigentlichen Properties
            Element changedElement = doc.createElement(propTag);
            changedElement.appendChild(doc.createTextNode(propValue));
            thisElement.appendChild(changedElement);

            //Aufsteigend die parents anlegen mit den childs bis zur statemachine raus
            while (!(parent instanceof BOasSmartRoomDevice) && !(parent instanceof BOasSmartRoomDeviceExt)) {

                // Skipping groups attaches their contents directly to the next non-group
                // ancestor's element.
                if (parent instanceof BOasSmartRoomGroup) {
                    //Gruppen werden nicht ausgegeben
                    parent = parent.getParent();
                    continue;
                }

                String parentTag = getTag(parent);
                Element parentElement = doc.createElement(parentTag);
                // Moving the built subtree under a new parent element and making that parent
                // current grows the nesting by one level per ancestor.
                parentElement.appendChild(thisElement);
                thisElement = parentElement;
                parent = parent.getParent();
            }

            //Wenn das Device erreich ist muss das currentElement angehöngt werden
            deviceElement.appendChild(thisElement);


            devicesElement.appendChild(deviceElement);

            if(log.isLoggable(Level.FINE)) {
                printXMLDOM(doc);
            }
            return getStringFromDocument(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been caught and printed.
        return null;
    }

    /**
     * Builds one message with several changes of a device, grouped by key. An empty map returns
     * null before any DOM work.
     */
    public static String createXmlDom(BOasSmartRoomDevice smartRoomDevice, Map<String, List<BOasSmartRoomTagValueStruct>> covMap) {

        if (covMap.size() == 0) {
            return null;
        }

        DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder icBuilder;
        try {

            // The device id serves both as the ID text and to recognise the map key whose values
            // belong directly to the device.
            String deviceId = OasSmartRoomUtils.getDeviceId(smartRoomDevice);


            icBuilder = icFactory.newDocumentBuilder();

            Document doc = icBuilder.newDocument();
            doc.setXmlStandalone(true);
            Element devicesElement = doc.createElement("Devices");

            doc.appendChild(devicesElement);

            //Zuerst device element und dann die id
            Element deviceElement = doc.createElement("Device");

            Element idNode = doc.createElement("ID");
            idNode.appendChild(doc.createTextNode(deviceId));
            deviceElement.appendChild(idNode);

            // The order of the elements follows the map's iteration order.
            for (Map.Entry<String, List<BOasSmartRoomTagValueStruct>> set : covMap.entrySet()) {


                String key = set.getKey();
                List<BOasSmartRoomTagValueStruct> list = set.getValue();

                //Values die direkt am Device hängen werden direkt unter das Device gehöngt
                if (key.equals(deviceId)) {
                    // Values filed under the device id go straight under Device, next to ID.
                    deviceElement = buildElementFromStructList(doc, list, deviceElement);
                } else if (key.indexOf(";") > -1) {
                    //wenn das ; vorkommt, enthält der Key unter anderem ein Attribute; key wird dann wie folgt summiert
                    //Tag;AttributeName;AttributeValue ; Meist wird hiuner das " gemacht
                    //Es muss dann ein String[] aus 3 Elementen gemacht werden
                    List<String> parts = Arrays.stream(key.split(";")).collect(Collectors.toList());
                    // A key with ";" must split into exactly tag;attributeName;attributeValue. For
                    // example, "Zone;nr;2" gives <Zone nr="2">. Any other count drops the entry
                    // without notice. Since split discards trailing empty strings, "Zone;nr;"
                    // gives two parts and is skipped.
                    if (parts.size() == 3) {
                        //Die Indiezes sind in der Zuericklesenfunktion fest geschreiben
                        String currentTag = parts.get(0);
                        String attributeTag = parts.get(1);
                        String attributeValue = parts.get(2);

                        Element thisElement = doc.createElement(currentTag);
                        thisElement.setAttribute(attributeTag, attributeValue);

                        thisElement = buildElementFromStructList(doc, list, thisElement);
                        deviceElement.appendChild(thisElement);
                    }

                } else {
                    //Alle Values der Gruppe gesammelt unter die Group hängen
                    Element groupElement = doc.createElement(key);
                    // Any other key becomes the name of an element that wraps all values of its
                    // list.
                    groupElement = buildElementFromStructList(doc, list, groupElement);
                    deviceElement.appendChild(groupElement);
                }
            }
            devicesElement.appendChild(deviceElement);

            if(log.isLoggable(Level.FINE)) {
                printXMLDOM(doc);
            }

            return getStringFromDocument(doc);
        } catch (Exception e) {
            // The supplier form builds the warning text only if WARNING is loggable.
            log.warning(() -> "[createXmlDom] exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Appends one child per struct, named by its tag and holding its value as text. It returns the
     * same parentElement it was given, so the callers' reassignments keep the same reference.
     */
    private static Element buildElementFromStructList(Document doc, List<BOasSmartRoomTagValueStruct> list, Element parentElement) {
        for (BOasSmartRoomTagValueStruct struct : list) {
            Element changedElement = doc.createElement(struct.getTag());
            changedElement.appendChild(doc.createTextNode(struct.getValue()));
            parentElement.appendChild(changedElement);
        }
        return parentElement;
    }


    /**
     * Serializes with an identity transformer and default output properties, which means no
     * indentation. A TransformerException is logged and turned into null, and each caller returns
     * that null as its own result.
     */
    public static String getStringFromDocument(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            log.warning("[OasXmldomWriter.getStringFromDocument] exception " + ex.getMessage());
            return null;
        }
    }

    /**
     * Debug helper: writes an indented copy of the document to standard output, followed by a
     * confirmation line. Errors are only logged.
     */
    public static void printXMLDOM(Document doc) {
        try {

            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult console = new StreamResult(System.out);
            transformer.transform(source, console);
            System.out.println("\nXML DOM Created Successfully..");

        } catch (Exception e) {
            log.warning("[OasXmldomWriter.printXMLDOM] exception " + e.getMessage());
        }
    }


    /**
     * Parses the ORD and casts its last query to a FilePath, then has BFileSystem.INSTANCE make
     * the file as a BXmlFile. Any exception, including a failed cast, is caught and printed, so
     * the caller is never told about a failure.
     */
    public static void writeDocumentToXmlFile(String xmlFilePath, Document document) {
        try {

            BOrd query = BOrd.make(xmlFilePath);
            OrdQuery[] queries = query.parse();
            FilePath filePath = (FilePath) queries[queries.length - 1];

            BFileSystem fileSystem = BFileSystem.INSTANCE;
            BXmlFile xmlDefFile = (BXmlFile) fileSystem.makeFile(filePath);

            // The stream is closed once the transform ends, whether it succeeds or fails.
            OutputStream outs = xmlDefFile.getOutputStream();

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource domSource = new DOMSource(document);
            StreamResult streamResult = new StreamResult(outs);

            try {
                transformer.transform(domSource, streamResult);
            } finally {
                outs.close();
            }

        } catch (Exception  tfe) {
            tfe.printStackTrace();

        }
    }


    /**
     * Builds a network-settings message: Device > ID, plus one element tagged by the network
     * property. That element holds dhcp, setIpAddress and setSubnetMask, preceded by dns and
     * gateway when DHCP is off. For each child, the element name comes from getPropertyTag and the
     * text from getPropertyValueAsString, both looked up by property name.
     */
    public static String createNetworkXmlDom(BOasSmartRoomProperty smartRoomNetwork, boolean dhcpActive) {

        DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder icBuilder;

        try {
            icBuilder = icFactory.newDocumentBuilder();

            Document doc = icBuilder.newDocument();
            doc.setXmlStandalone(true);
            Element devicesElement = doc.createElement("Devices");

            doc.appendChild(devicesElement);

            //Zuerst device element und dann die id
            Element deviceElement = doc.createElement("Device");

            Element idNode = doc.createElement("ID");
            idNode.appendChild(doc.createTextNode(OasSmartRoomUtils.getDeviceId(smartRoomNetwork)));
            deviceElement.appendChild(idNode);
            String currentTag = getTag(smartRoomNetwork);
            Element thisElement = doc.createElement(currentTag);


            //Die eigentlichen Properties
            if (!dhcpActive) {
                String propName = "dns";
                String value = OasSmartRoomUtils.getPropertyValueAsString(propName, smartRoomNetwork);
                String propTag = OasSmartRoomUtils.getPropertyTag(propName, smartRoomNetwork.getPropertyList());
                Element changedElement = doc.createElement(propTag);
                changedElement.appendChild(doc.createTextNode(value));
                thisElement.appendChild(changedElement);

                propName = "gateway";
                value = OasSmartRoomUtils.getPropertyValueAsString(propName, smartRoomNetwork);
                propTag = OasSmartRoomUtils.getPropertyTag(propName, smartRoomNetwork.getPropertyList());
                changedElement = doc.createElement(propTag);
                changedElement.appendChild(doc.createTextNode(value));
                thisElement.appendChild(changedElement);
            }

            //Erste untergeordnete Property
            String propName = "dhcp";
            String value = OasSmartRoomUtils.getPropertyValueAsString(propName, smartRoomNetwork);

            String propTag = OasSmartRoomUtils.getPropertyTag(propName, smartRoomNetwork.getPropertyList());
            Element changedElement = doc.createElement(propTag);
            changedElement.appendChild(doc.createTextNode(value));
            thisElement.appendChild(changedElement);

            //GEnerelle Properties
            propName = "setIpAddress";
            value = OasSmartRoomUtils.getPropertyValueAsString(propName, smartRoomNetwork);

            propTag = OasSmartRoomUtils.getPropertyTag(propName, smartRoomNetwork.getPropertyList());
            changedElement = doc.createElement(propTag);
            changedElement.appendChild(doc.createTextNode(value));
            thisElement.appendChild(changedElement);

            propName = "setSubnetMask";
            value = OasSmartRoomUtils.getPropertyValueAsString(propName, smartRoomNetwork);

            propTag = OasSmartRoomUtils.getPropertyTag(propName, smartRoomNetwork.getPropertyList());
            changedElement = doc.createElement(propTag);
            changedElement.appendChild(doc.createTextNode(value));
            thisElement.appendChild(changedElement);


            deviceElement.appendChild(thisElement);

            devicesElement.appendChild(deviceElement);

            if(log.isLoggable(Level.FINE)) {
                printXMLDOM(doc);
            }
            return getStringFromDocument(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been caught and printed.
        return null;
    }

    /**
     * Only a BOasSmartRoomProperty supplies a tag; any other component yields the empty string.
     */
    private static String getTag(BComplex component) {
        String tag = "";
        if (component instanceof BOasSmartRoomProperty) {
            tag = ((BOasSmartRoomProperty) component).getTag();
        }
        return tag;
    }

    /**
     * A single logger for all static methods; its FINE level also switches the DOM dumps on.
     */
    private static final Logger log = Logger.getLogger("oasSmartRoomUtilities.xmlDomWriter");

}
