package com.branonor.smartRoomUtilities.xml;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomIODevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomProperty;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomConstants;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the XML files of the base station (static.xml, dynamic.xml, cyclic.xml) into trees of
 * BOasSmartRoomProperty, which the device matches by tag against the properties of its template.
 */
public class OasXmlParser {

    /**
     * Created eagerly when the class loads.
     */
    private static final OasXmlParser INSTANCE = new OasXmlParser();

    /**
     * Tags of the IO device children that the static parse copies into slots.
     */
    private static final String TAG_HEATAREA_NR = "HEATAREA_NR";
    private static final String TAG_IODEVICE_TYPE = "IODEVICE_TYPE";

    /**
     * Slot names read by BOasSmartRoomIODevice.getHeatAreaNumber and getIODeviceType.
     */
    private static final String SLOT_HEATING_AREA_NUMBER = "heatingAreaNumber";
    private static final String SLOT_IODEVICE_TYPE = "iODeviceType";

    /**
     * The parser holds no state, so one instance is shared.
     */
    private OasXmlParser() {
    }

    public static OasXmlParser getInstance() {
        return INSTANCE;
    }

    /**
     * Parses the text into a DOM document. External entities are not resolved, since the text
     * comes from the device. Malformed text throws.
     */
    public Document parseDocument(String content) throws Exception {
        // A new factory and builder for each call, so parses running on the shared instance never
        // share a builder.
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // the content comes from the device; do not resolve external entities
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domFactory.setXIncludeAware(false);
        // Entity references stay as nodes. getChildElements collects element nodes only, so
        // elements inside such a reference are not seen.
        domFactory.setExpandEntityReferences(false);
        DocumentBuilder domBuilder = domFactory.newDocumentBuilder();

        // The content is already text, so it is read as characters and any encoding declaration
        // is not applied a second time.
        return domBuilder.parse(new InputSource(new StringReader(content)));
    }

    /**
     * Returns one property per child element of the Device element: the tag and the name are the
     * element name, the level is the given one, the XML attributes become the attribute list
     * (null when there are none) and the child elements the property list, recursively. An
     * element without child elements holds its trimmed text as propValue and an empty property
     * list. Malformed text throws.
     */
    public List<BOasSmartRoomProperty> parseXml(String content, String level) throws Exception {
        return parseDevices(content, level, false);
    }

    /**
     * Same as parseXml at the static level, except that every IODEVICE entry is a
     * BOasSmartRoomIODevice that also holds the heatingAreaNumber and iODeviceType slots, taken
     * from its HEATAREA_NR and IODEVICE_TYPE children.
     */
    public List<BOasSmartRoomProperty> parseStaticXml(String content) throws Exception {
        return parseDevices(content, OasSmartRoomConstants.LEVEL_STATIC, true);
    }

    /**
     * Returns the nr attribute of the first IODEVICE, inside the given Device elements, whose
     * HEATAREA_NR child is heatAreaNr, or null when there is none.
     */
    public String searchIODeviceIDForHeatArea(int heatAreaNr, NodeList deviceList) {
        // A null list gives the same answer as no match.
        if (deviceList == null) {
            return null;
        }
        for (int i = 0; i < deviceList.getLength(); i++) {
            // Only the direct children of each Device are searched, so an IODEVICE nested deeper
            // is not found.
            for (Element element : getChildElements(deviceList.item(i))) {
                if (!element.getTagName().equals(OasSmartRoomConstants.TAG_IO_DEVICE)) {
                    continue;
                }
                for (Element child : getChildElements(element)) {
                    // A HEATAREA_NR that is not a number reads as -1, so it matches only a search
                    // for -1.
                    if (child.getTagName().equals(TAG_HEATAREA_NR) && parseInt(child.getTextContent(), -1) == heatAreaNr) {
                        String nr = element.getAttribute(OasSmartRoomConstants.TAG_NUMBER);
                        if (OasSchemaParser.LOG.isLoggable(Level.FINE)) {
                            OasSchemaParser.LOG.fine("OasXmlParser.searchIODeviceIDForHeatArea heatArea " + heatAreaNr + " has IODevice " + nr);
                        }
                        // getAttribute gives "" for a missing attribute.
                        return nr.isEmpty() ? null : nr;
                    }
                }
            }
        }
        return null;
    }

    private List<BOasSmartRoomProperty> parseDevices(String content, String level, boolean withIODevices) throws Exception {
        // Malformed text throws here, before any property is built.
        Document doc = parseDocument(content);
        List<BOasSmartRoomProperty> propertyList = new ArrayList<BOasSmartRoomProperty>();

        // The files hold one Device inside Devices; should there be more, their entries are
        // appended in document order.
        NodeList deviceList = doc.getElementsByTagName(OasSmartRoomConstants.TAG_DEVICE_DOM_WRITER);
        for (int i = 0; i < deviceList.getLength(); i++) {
            for (Element element : getChildElements(deviceList.item(i))) {
                // Each direct child element becomes one top-level property. Text and comments
                // between them are dropped.
                propertyList.add(parseElement(element, level, withIODevices));
            }
        }

        if (OasSchemaParser.LOG.isLoggable(Level.FINE)) {
            OasSchemaParser.LOG.fine("OasXmlParser.parseDevices level " + level + " parsed " + propertyList.size() + " properties");
        }
        return propertyList;
    }

    private BOasSmartRoomProperty parseElement(Element element, String level, boolean asIODevice) {
        String tag = element.getTagName();
        BOasSmartRoomProperty property;

        // The IO device is built empty, so name, level and tag are set to the same values the
        // other branch passes to the constructor.
        if (asIODevice && tag.equals(OasSmartRoomConstants.TAG_IO_DEVICE)) {
            property = new BOasSmartRoomIODevice();
            property.setPropName(tag);
            property.setLvl(level);
            property.setTag(tag);
        } else {
            property = new BOasSmartRoomProperty(tag, level, tag);
        }

        NamedNodeMap attributes = element.getAttributes();
        // The list is set only when there is at least one attribute.
        if (attributes != null && attributes.getLength() > 0) {
            List<BOasSmartRoomAttribute> attributeList = new ArrayList<BOasSmartRoomAttribute>();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                // Each attribute is kept by name and raw value, in map order, which need not be
                // document order.
                attributeList.add(new BOasSmartRoomAttribute(attribute.getNodeName(), attribute.getNodeValue()));
            }
            property.setAttributeList(attributeList);
        }

        List<Element> children = getChildElements(element);
        List<BOasSmartRoomProperty> subProperties = new ArrayList<BOasSmartRoomProperty>();
        if (!children.isEmpty()) {
            // Only the entries directly inside Device are IO devices, so nested elements are
            // plain properties.
            for (Element child : children) {
                subProperties.add(parseElement(child, level, false));
            }
        } else {
            // getTextContent joins all text of the leaf, CDATA included. Trimming drops
            // indentation, and a whitespace-only element gives "".
            property.setPropValue(element.getTextContent().trim());
        }
        // A leaf gets an empty list rather than null, so a template property with children that
        // meets a leaf of the same tag finds nothing to match instead of failing.
        property.setPropertyList(subProperties);

        // Slots are added after the children are parsed, from direct children only.
        if (property instanceof BOasSmartRoomIODevice) {
            addIODeviceSlots((BOasSmartRoomIODevice) property, children);
        }
        return property;
    }

    /**
     * Adds the heatingAreaNumber and iODeviceType slots from the HEATAREA_NR and IODEVICE_TYPE
     * children. A missing child adds no slot, so the IO device answers 0 and -1 for it.
     */
    private void addIODeviceSlots(BOasSmartRoomIODevice ioDevice, List<Element> children) {
        // Only the first child of each tag is taken, since a slot name can be added once.
        for (Element child : children) {
            String childTag = child.getTagName();
            if (childTag.equals(TAG_HEATAREA_NR) && ioDevice.get(SLOT_HEATING_AREA_NUMBER) == null) {
                // "3" and "3.0" both give 3.0; text that is not a number gives 0.
                double heatAreaNumber = parseInt(child.getTextContent(), 0);
                ioDevice.add(SLOT_HEATING_AREA_NUMBER, new BStatusNumeric(heatAreaNumber, BStatus.ok));
            } else if (childTag.equals(TAG_IODEVICE_TYPE) && ioDevice.get(SLOT_IODEVICE_TYPE) == null) {
                int ioDeviceType = parseInt(child.getTextContent(), 0);
                // With BEnumRange.NULL the enum carries only the ordinal, e.g. "2" gives ordinal 2
                // with no tag names.
                ioDevice.add(SLOT_IODEVICE_TYPE, new BStatusEnum(BDynamicEnum.make(ioDeviceType, BEnumRange.NULL), BStatus.ok));
            }
        }
    }

    /**
     * Direct children only, in document order. Text, comments and processing instructions are
     * skipped.
     */
    private static List<Element> getChildElements(Node node) {
        List<Element> elements = new ArrayList<Element>();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    /**
     * Numbers are decimal, e.g. "3"; "3.0" is read as 3 as well. Anything else gives the
     * fallback.
     */
    private static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // " 7 " gives 7. "3.9" fails here and is truncated to 3 below, "-2.5" to -2. "NaN"
            // gives 0, not the fallback, and numbers beyond the int range clamp to
            // Integer.MIN_VALUE or MAX_VALUE.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }
}
