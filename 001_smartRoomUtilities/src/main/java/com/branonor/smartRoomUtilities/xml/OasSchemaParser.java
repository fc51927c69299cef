/*
 * Builds device templates from a schema XML document that is read through a Niagara ord.
 * getTemplates parses the file once. It reads the enums and the global properties first, then
 * resolves each device's slot elements by name against those properties. Each matched definition
 * is passed through clone() and then given slot-level overrides or numbered copies. The device
 * list and the global property list are kept in static fields, so later calls reuse them. openXml
 * is a separate entry point: it parses a station file and, when that file cannot be resolved,
 * copies a module fallback onto the station path first.
 */
package com.branonor.smartRoomUtilities.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BXmlFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * Parser for the Schema definitions. This class represents parser for all
 * device templates as gathered in the schema.xml file.
 *
 */
public class OasSchemaParser

   {

    /**
     * The module ord that openDefinitionFile reads; getTemplates parses only this file.
     */
    private static final String DEFAULT_FALLBACK_PATH = "module://oasSmartRoomUtilities/res/schema.xml";
    /** 
     * Tag for XML browsing, section with description of devices 
     */
    private static final String TAG_DEVICES   = "devices";
    /**
     * Tag for XML browsing, description of one device 
     */
    private static final String TAG_DEVICE    = "device";
    /**
     * Tag for XML browsing, slots that represents properties of devices 
     */
    private static final String TAG_SLOT    = "slot";
    /**
     * Name of attribute in XML file, reference to the global property 
     * or group used in the given slot.
     */
    private static final String TAG_REF    = "ref";
    /**
     * Name of attribute in XML file, number of the slot.
     */
    private static final String TAG_NR    = "nr";
    /**
     * Name of attribute in XML file, number of numbered copies created
     * for the slot.
     */
    private static final String TAG_COUNT    = "count";
    /**
     * Name of attribute in XML file, the shifting time of the slot.
     */
    private static final String TAG_SHIFTINGTIME    = "shiftingtime";
    /**
     * Tag for XML browsing, section with descriptions of global device
     * properties.
     */
    private static final String TAG_PROPERTIES    = "properties";
    /**
     * Tag for XML browsing, section with description of one device 
     * property.
     */
    private static final String TAG_PROPERTY  = "property";
    /**
     * Tag for XML browsing, attribute definitions for one device 
     * property.
     */
    private static final String TAG_ATTRIBUTE  = "attr";
    /**
     * Tag for XML browsing, group of properties definition. This is used
     * for grouping of properties of same nature.
     */
    private static final String TAG_GROUP  = "group";
    /**
     * Tag for XML browsing, list of Enums used as attribute values
     * for given device.
     */
    private static final String TAG_ENUMS    = "enums";
    /**
     * Tag for XML browsing, definition of one enum used as attribute
     * values for given device.
     */
    private static final String TAG_ENUM    = "enum";
    /**
     * Tag for XML browsing, definition of one enum element.
     */
    private static final String TAG_ELEMENT  = "element";
    /**
     * Name of the attribute holding the value of one enum element.
     */
    private static final String TAG_VALUE  = "value";
    /**
     * Name of the attribute holding the ordinal of one enum element.
     */
    private static final String TAG_ORDINAL  = "ordinal";
    /**
     * Name of the attribute for the defintion section.
     */
    private static final String ATTR_NAME = "name";
    /**
     * Type of the attribute for the defintion section.
     */
    private static final String ATTR_TYPE = "type";
    /**
     * Default value of the defintion section.
     */
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    /**
     * The minimum value for defining ranges in the allowable attribute
     * values .
     */
    private static final String ATTR_MIN = "min";
    /**
     * The maximum value for defining ranges in the allowable attribute
     * values.
     */
    private static final String ATTR_MAX = "max";
    /**
     * For boolean: text definition for boolean value true.
     */
    private static final String ATTR_TRUE_TEXT = "trueText";
    /**
     * For boolean: text definition for boolean value false.
     */
    private static final String ATTR_FALSE_TEXT = "falseText";
    /**
     * For enumerated attribute value: enum name.
     */
    private static final String ATTR_RANGE = "range";
    /**
     * For real, integer: attribute unit value e.g.:
     * for Voltage unit is "V".
     */
    private static final String ATTR_UNIT = "unit";
    /**
     * For real: attribute precision value e.g.:
     * for Real format 999.99 value is 2.
     */
    private static final String ATTR_PRECISION = "precision";
    /**
     * Flag for the wiresheet summary.
     */
    private static final String ATTR_ON_WIRESHEET = "onWiresheet";
    /**
     * Flag for attribute value of hidden/visible.
     */
    private static final String ATTR_IS_HIDDEN = "isHidden";
    /**
     * Flag for attribute value of read only or changeable.
     */
    private static final String ATTR_IS_READONLY = "isReadOnly";
    /**
     * Flag for attribute value of defined once, permanent or subject to change 
     */
    private static final String ATTR_IS_PERMANENT = "isPermanent";
    /**
     * Level of the property.
     */
    private static final String ATTR_LVL = "lvl";
    /**
     * Tag of the property.
     */
    private static final String ATTR_TAG = "tag";
    
    /**
     * A slot ref that begins with one of these three prefixes is looked up under the bare prefix
     * by getXmlPropertyFromParsedPropertiesByName, so "heatArea2" resolves to the definition named
     * "heatArea".
     */
    public static final String HEATAREA = "heatArea";
    public static final String HEATCONTROL = "heatControl";
    public static final String IODEVICE = "iODevice";

      
    /**
     * Returns List of Oas devices templates created from resource XML file  <br><br>
     * 
     * NOTE: Definition file is one only
     * 
     * @return list of Oas devices read from XML file
     */
   public static List<OasXmlDevice> getTemplates()
       {
        // The cached list is returned as is once set, including an empty list from an unreadable
        // or empty schema, so the file is not read again after a first completed call.
        if(null != devices)
            {
            return devices;
            }      
        List<OasXmlEnum> parsedEnums = null;
                
        // openDefinitionFile returns null when the file cannot be read or parsed. It rethrows when
        // the ord cannot be resolved, and that exception leaves the cache unset.
        XElem definitionRoot = openDefinitionFile();
        
        XElem propertiesElement = null;
        XElem enumsElement = null;
        XElem devicesElement = null;
        
        // With a null root all three section elements stay null, and each parse method below then
        // yields an empty list.
        if( null != definitionRoot)
            {
            propertiesElement = definitionRoot.elem(TAG_PROPERTIES);
            enumsElement = definitionRoot.elem(TAG_ENUMS);
            devicesElement = definitionRoot.elem(TAG_DEVICES);
            }
        
        // Enums and properties must be parsed before devices, because parseDevices resolves slot
        // refs against the property list and enum ranges against the enum list.
        parsedEnums = parseEnums(enumsElement);
        // Stored in the static field so that getProperties can return it; until getTemplates has
        // run, that field is null.
        parsedProperties = parseProperties(propertiesElement);
        devices = parseDevices(devicesElement, parsedProperties, parsedEnums);
        return devices;
        }
    
    /**
     * Retrieves properties.
     * 
     * @return the properties
     */
    public static List<OasXmlObject> getProperties()
		{
        // Returns the shared cached list itself, or null if getTemplates has not been called yet.
        return parsedProperties;
		}
    
    /**
     * Returns BDynamicEnum with names of various Smart Room devices as defined in the schema.xml<br><br>
     * 
     * @return BDynamicEnum with names of various Smart Room devices as defined in the schema.xml
     */
    public static BDynamicEnum getTemplatesEnum()
    {     
        // update list of templates
        getTemplates();
        
        // getTemplates has just run, so this reads the freshly filled or already cached list.
        if(null != devices)
        {
            List<String> typeDeviceList = new ArrayList<String>();
            
            for(OasXmlDevice xmlDevice : devices)
            {
                typeDeviceList.add(xmlDevice.getName());
            }
            
            // The tags follow the order of the cached template list, and the dynamic enum starts
            // at ordinal 0, which is the first template name.
            String[] range = typeDeviceList.toArray(new String[0]);
    
            BEnumRange enumRange = BEnumRange.make(range);
            return BDynamicEnum.make(0, (null != enumRange ) ? enumRange : BEnumRange.NULL);
        }
        return BDynamicEnum.DEFAULT;
    }
    
    /**
     * Returns OasXmlDevice that matches the provided name.<br><br>
     * 
     * @param templateName
     * @return OasXmlDevice that matches the provided name
     */
    public static OasXmlDevice getDeviceTemplateByName(String templateName)
    {
        
        // getTemplates parses on first use. The loop returns the first template whose name equals
        // templateName exactly, or null when none does. The returned object is the cached
        // instance, not a copy, so changes to it are seen by every later caller.
        List<OasXmlDevice> templates = getTemplates();
        
        for(OasXmlDevice xmlDeviceTemplate : templates)
        {
            if(xmlDeviceTemplate.getName().equals(templateName))
            {
                return xmlDeviceTemplate;
            }
        }
        
        return null;
    }
    
    /**
     * Logs each device name at INFO. For a device that has properties, it also logs the property
     * tree and the names of the enums collected for it.
     */
    private static void displayDevices(List<OasXmlDevice> devices)
    {        
        for(int i = 0; i < devices.size(); i++)
        {
            LOG.info("deviceName " + devices.get(i).getName());
            
            if(devices.get(i) instanceof OasXmlDevice)
            {
                if( !devices.get(i).getProperties().isEmpty())
                {
                
                    displayProperties(devices.get(i).getProperties());
                
                    List<OasXmlEnum> enums = devices.get(i).getEnums();
                
                    for(OasXmlEnum xmlEnum : enums)
                    {
                        LOG.info("enumName " + xmlEnum.getName());
                    }
                }                
            }
        }    
    }
    
    /**
     * Walks the property tree depth-first, logging each name before descending into the children
     * of properties and groups.
     */
    private static void displayProperties(List<OasXmlObject> parsedProperties)
    {
        for(int i = 0; i < parsedProperties.size(); i++)
        {
            LOG.info("property name " + parsedProperties.get(i).getName());
            if(parsedProperties.get(i) instanceof OasXmlProperty)
            {
                if(((OasXmlProperty)parsedProperties.get(i)).hasChildren())
                {
                    displayProperties(((OasXmlProperty)parsedProperties.get(i)).getChildren());
                }
            }
            else if(parsedProperties.get(i) instanceof OasXmlGroup)
            {
                if(((OasXmlGroup)parsedProperties.get(i)).hasChildren())
                {
                    displayProperties(((OasXmlGroup)parsedProperties.get(i)).getChildren());
                }
            }
        }
    }
    
    /**
     * Turns each direct property child into an OasXmlProperty. A null element, or one with no
     * property or group children, gives an empty list.
     */
    private static List<OasXmlObject> parseProperties(final XElem propertiesElement)
    {
        List<OasXmlObject> propertiesList = new ArrayList<OasXmlObject>();
                
        if (null != propertiesElement)
            {
            XElem[] properties = propertiesElement.elems(TAG_PROPERTY);
            
            for (XElem elem : properties)
                {                 
                OasXmlProperty prop = parseProperty(elem);
                
                // Nested property elements become children of this property, parsed by the same
                // method, so nesting can go to any depth.
                if( elem.elems(TAG_PROPERTY).length > 0)
                	{
                	List<OasXmlObject> childProperties = parseProperties(elem);
                	prop.add(childProperties);
                	}
                
                // attr children become the property's attribute list, with one entry per element
                // in document order.
                if( elem.elems(TAG_ATTRIBUTE).length > 0)
                	{
                	List<OasXmlAttribute> attributeList = parseAttributes(elem);
                	prop.addAttributes(attributeList);
                	}
                
                // A property whose tag equals "SHIFT_PROGRAM" is still parsed with its children
                // and attributes, but it is left out of the returned list at whatever level it
                // occurs, so no slot ref can resolve to it by name.
                if(!prop.getTag().equals("SHIFT_PROGRAM"))
                    {
                    propertiesList.add(prop);
                	} 
                }
           
            // Groups are read only after all properties, so in a section that mixes both, groups
            // come after the properties whatever their document order.
            XElem[] groups = propertiesElement.elems(TAG_GROUP);
            
            for (XElem elem : groups)
            	{            	
            	OasXmlGroup group = parseGroup(elem);
            	propertiesList.add(group);
            	}
            }
        return propertiesList;
    }
    
    /**
     * Appends sixteen copies of prop, named with two digits i and j that each run from 1 to 4, so
     * "x" gives "x11" through "x44". Each copy comes from clone(), with its first two attributes
     * replaced by clones set to i and j. If cloning the property fails, a new property with the
     * same name, lvl and tag is used instead. Any exception in the attribute step is swallowed,
     * and the copy keeps the attributes it had.
     */
    private static void addShiftPrograms(OasXmlProperty prop, List<OasXmlObject> propertiesList)
    {
    	for(int i = 1; i < 5; i++)
    	{
    		for(int j = 1; j < 5; j++)
    		{
    		    String newName = prop.getName() + i + j;
    		    
    		    OasXmlProperty propToAdd = new OasXmlProperty(newName, prop.getLvl(), prop.getTag());
    		    
    		    try
    		    {
    		        propToAdd = (OasXmlProperty) prop.clone();
    		    }
    		    catch(Exception e){}
    		    
    		    propToAdd.setName(newName);
    		    
    		    List<OasXmlAttribute> attributeList = propToAdd.getAttributes();
    		    
    		    try
    		    {
    		        OasXmlAttribute shiftAtt = (OasXmlAttribute) attributeList.get(0).clone();
        		    OasXmlAttribute nrAtt = (OasXmlAttribute) attributeList.get(1).clone();
        		    shiftAtt.setValue(i + "");
                    nrAtt.setValue(j + "");
                    
                    propToAdd.getAttributes().clear();
                    propToAdd.getAttributes().add(shiftAtt);
                    propToAdd.getAttributes().add(nrAtt);
        		    } catch(Exception e){}
    		      
    		    propertiesList.add(propToAdd);
    		}
    	}
    }
    
    /**
     * The parameter is the owning property element. Each attr child gives an attribute with its
     * name and type and an empty value. Only isReadOnly is read from the element, and when it is
     * absent the attribute keeps its default.
     */
    private static List<OasXmlAttribute> parseAttributes(final XElem propertiesElement)
    {
    	List<OasXmlAttribute> attributeList = new ArrayList<OasXmlAttribute>();
    	XElem[] attributes = propertiesElement.elems(TAG_ATTRIBUTE);
    	
    	for (XElem elem : attributes)
            {            	
        	String attributeName = elem.attrValue(elem.attrIndex(ATTR_NAME));
        	String attributeType = elem.attrValue(elem.attrIndex(ATTR_TYPE));
        	
        	OasXmlAttribute attribute = new OasXmlAttribute(attributeName, attributeType, "");
        	
        	Boolean boolValue = readBooleanFromXMLAttribute(elem, ATTR_IS_READONLY);
            if (boolValue != null)
                {
            	attribute.setIsReadOnly(boolValue.booleanValue());
                }
        	
        	attributeList.add(attribute);
            }
    	
    	return attributeList;
    }
    
    /**
     * name, lvl and tag are read directly by index rather than through the optional readers, so
     * they are treated as required; the remaining attributes are applied by
     * parsePropertyOptionalAttributes.
     */
    private static OasXmlProperty parseProperty(final XElem propertyElement)
        {      
    	String name = propertyElement.attrValue(propertyElement.attrIndex(ATTR_NAME));
    	String lvl = propertyElement.attrValue(propertyElement.attrIndex(ATTR_LVL));
    	String tag = propertyElement.attrValue(propertyElement.attrIndex(ATTR_TAG));

    	OasXmlProperty prop = new OasXmlProperty(name, lvl, tag);
    	
    	parsePropertyOptionalAttributes(propertyElement, prop);
    	
        return prop;
        }

    /**
     * Each optional XML attribute that is present overwrites the matching field, and an absent one
     * leaves the value set by the constructor. A min, max or precision that is not a whole number
     * is dropped rather than failing, so min="0.5" leaves min unset. Any boolean text other than
     * "true" in any letter case sets false, and onWiresheet is stored through setIsSummary.
     */
    private static void parsePropertyOptionalAttributes(final XElem propertyElement,
                                                        final OasXmlProperty prop)
    	{
    	// Read the optional properties and add them to the property shell  	
        String stringValue = readStringFromXMLAttribute(propertyElement, ATTR_TYPE);
        if (stringValue != null)
            {
            prop.setType(stringValue);
            }
        
        stringValue = readStringFromXMLAttribute(propertyElement, ATTR_DEFAULT_VALUE);
        if (stringValue != null)
            {
            prop.setDefaultValue(stringValue);
            }
        
        Integer intValue = readIntegerFromXMLAttribute(propertyElement, ATTR_MIN);
        if (intValue != null)
            {
        	prop.setMin(intValue.intValue());
            }
        
        intValue = readIntegerFromXMLAttribute(propertyElement, ATTR_MAX);
        if (intValue != null)
            {
        	prop.setMax(intValue.intValue());
            }
        
        stringValue = readStringFromXMLAttribute(propertyElement, ATTR_TRUE_TEXT);
        if (stringValue != null)
            {
        	prop.setTrueText(stringValue);
            }
        
        stringValue = readStringFromXMLAttribute(propertyElement, ATTR_FALSE_TEXT);
        if (stringValue != null)
            {
        	prop.setFalseText(stringValue);
            }
        
        stringValue = readStringFromXMLAttribute(propertyElement, ATTR_UNIT);
        if (stringValue != null)
            {
        	prop.setUnit(stringValue);
            }

        intValue = readIntegerFromXMLAttribute(propertyElement, ATTR_PRECISION);
        if (intValue != null)
            {
        	prop.setPrecision(intValue.intValue());
            }
        
        Boolean boolValue = readBooleanFromXMLAttribute(propertyElement, ATTR_ON_WIRESHEET);
        if (boolValue != null)
            {
        	prop.setIsSummary(boolValue.booleanValue());
            }
        boolValue = readBooleanFromXMLAttribute(propertyElement, ATTR_IS_HIDDEN);
        if (boolValue != null)
            {
        	prop.setIsHidden(boolValue.booleanValue());
            }
        boolValue = readBooleanFromXMLAttribute(propertyElement, ATTR_IS_READONLY);
        if (boolValue != null)
            {
        	prop.setIsReadOnly(boolValue.booleanValue());
            }
        boolValue = readBooleanFromXMLAttribute(propertyElement, ATTR_IS_PERMANENT);
        if (boolValue != null)
            {
        	prop.setIsPermanent(boolValue.booleanValue());
            }
        
        stringValue = readStringFromXMLAttribute(propertyElement, ATTR_RANGE);
        if (stringValue != null)
            {
        	prop.setRange(stringValue);
            }
    	}    
    
    
    /**
     * Group content is parsed with parseProperties, so a group can hold property elements and
     * nested group elements, with properties ordered first.
     */
    private static OasXmlGroup parseGroup(final XElem groupElement)
        {
        String groupName = groupElement.attrValue(groupElement.attrIndex(ATTR_NAME)); 
        OasXmlGroup xmlGroup = new OasXmlGroup(groupName);        
        List<OasXmlObject> propertyList = parseProperties(groupElement);
        xmlGroup.add(propertyList);      
        return xmlGroup;
        }
    
    /**
     * Each enum element becomes an OasXmlEnum with a name, an ordinals array and a values array. A
     * null section gives an empty list.
     */
    private static List<OasXmlEnum> parseEnums(final XElem enumsElement)
    {
    List<OasXmlEnum> enumList = new ArrayList<OasXmlEnum>();
        
    if (null != enumsElement)
        {
        XElem[] xmlEnums = enumsElement.elems(TAG_ENUM);
        
        for (XElem xmlEnum : xmlEnums)
            {
                String name = xmlEnum.attrValue(xmlEnum
                                            .attrIndex(ATTR_NAME));
                // Both arrays are read from the same element list, so index i of each describes
                // the i-th element. For two elements with ordinals "0" and "1", both arrays have
                // length two and are paired by position.
                int[] ordinals = parseEnumsOrdinal(xmlEnum);
                String[] values = parseEnumsValue(xmlEnum);
                enumList.add(new OasXmlEnum(name, ordinals, values));
                
                String message = "parseEnum " + name + " with ordinals "
                        + Arrays.toString(ordinals) + " with values "
                        + Arrays.toString(values);
                if (LOG.isLoggable(Level.FINE))
                	{
                    LOG.fine(message);
                	}
            }
        }
    
        return enumList;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric ordinal. Nothing here
     * catches it, so it propagates out of parseEnums and getTemplates before any list is cached.
     */
    private static int[] parseEnumsOrdinal(final XElem enumElement)
        {
        XElem[] elements = enumElement.elems(TAG_ELEMENT);
        int[] ordinals = new int[elements.length];
        
        for(int index = 0; index < elements.length; index++)
            {
            XElem element = elements[index];
            String value = element.attrValue(element.attrIndex(TAG_ORDINAL));      
            ordinals[index] = Integer.parseInt(value);
            }
        return ordinals;
        }

    /**
     * Values are copied as raw strings in element order, matching parseEnumsOrdinal index for
     * index.
     */
    private static String[] parseEnumsValue(final XElem enumElement)
        {
        XElem[] elements = enumElement.elems(TAG_ELEMENT);       
        String[] values = new String[elements.length];
        
        for(int index = 0; index < elements.length; index++)
            {
            XElem element = elements[index];
            values[index] = element.attrValue(element.attrIndex(TAG_VALUE));       
            }
        return values;
        }
    
    /**
     * Linear scan that returns true at the first enum whose name equals name, and false for an
     * empty list.
     */
    @SuppressWarnings("unused")
    private static boolean containsItemWithName(List<OasXmlEnum> enumList, String name)
    {
        for(OasXmlEnum item : enumList)
        {
            if(item.getName().equals(name))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Opens the definition file, read the contents of the file and
     * return the XML root element of type XElem (XML Element) for
     * further processing.
     * 
     * @return the XElem root element
     */
    private static XElem openDefinitionFile()
    	{	   
	    // Reads the module ord every time, whatever copy may exist on the station.
	    return openFile(DEFAULT_FALLBACK_PATH);
    	}  
    
    /**
     * A failure to resolve the ord, including a target that is not a BXmlFile, is logged and
     * rethrown to the caller. A read or parse failure is only logged and gives a null result.
     */
    private static XElem openFile(String filename)
    	{
	    BOrd ord = BOrd.make(filename);
	    XElem mhDefinitionXml = null;
	    BXmlFile definitionFile;
	    InputStream definitionStream = null;
	    
	    try
	        {
	        definitionFile = (BXmlFile) ord.get();
	        }
	    catch(Exception exc)
	        {
	        LOG.info("ConfigFileHandler.openXMLFile cannot get 'module://oasSmartRoomUtilities/res/schema.xml': "+ exc);
		    throw exc;
	        }
	    
	    try
    	    {          
	        definitionStream = definitionFile.getInputStream();
	        XParser parser = XParser.make(definitionStream);
            mhDefinitionXml = parser.parse();
    	    }
        catch(Exception e)
            {
            LOG.info("ConfigFileHandler.openXMLFil exception: " + e.getMessage());
            }
        finally
            {
            try
                {
                // The stream is closed whether or not parsing succeeded; a close failure is logged
                // only at FINE and does not change the result.
                if (definitionStream != null) definitionStream.close();
                }
            catch(IOException e)
            {
            	if(LOG.isLoggable(Level.FINE))
            	{
            		LOG.fine("ConfigFileHandler failed to close input stream for XML parser " + e.getMessage());
            	}
            }
            }
            
    	return mhDefinitionXml;    
		}
    
    /**
     * Opens the XML file, read the contents of the file and
     * return the XML root element of type XElem (XML Element) for
     * further processing.
     * 
     * @param stationPath - ord of the XML file on the station
     * @param fallbackPath - ord of the copy used when the station file cannot be read
     * @return the XElem root element
     * 
     */
    public static XElem openXml(final String stationPath,final String fallbackPath)
    	{
	    BXmlFile xmlFileFromStation = null;
	    BXmlFile xmlFile = null;
	    InputStream xmlStream = null;
	    XElem root = null;
	    // The station ord is tried first. Any exception there, including a target that is not an
	    // XML file, is logged and sends control to the fallback branch.
	    try
	        {
	        xmlFileFromStation = (BXmlFile) BOrd.make(stationPath).get();
	        }
	    catch(Exception e)
	        {
	        LOG.info("OasSchemaParser.OpenXml  cannot get '" + stationPath + "'  " + e);
			}
	    
	    // Add a fallback to use the copy from the jar if the file on the station has an issue
	    if (null == xmlFileFromStation)
	        {
	        try
	            {
	            // The fallback bytes are written to a file created at the station ord's file path,
	            // so a later call can find the station file. The last query of the parsed station
	            // ord is cast to FilePath, so that ord has to end in a file query. Any failure
	            // while reading, creating or writing returns null without parsing.
	            xmlFile = (BXmlFile) BOrd.make(fallbackPath).get();
	                
	            BOrd query = BOrd.make(stationPath);
	            OrdQuery[] queries = query.parse();
	            FilePath filePath = (FilePath)queries[queries.length - 1];
	            BFileSystem fileSystem = BFileSystem.INSTANCE;
	            BXmlFile xmlDefFile = (BXmlFile)fileSystem.makeFile(filePath);
	            OutputStream outs = xmlDefFile.getOutputStream();
	            outs.write(xmlFile.read());
	            outs.close();
	            }
	        catch(Exception e)
	            {
		        LOG.info("OasSchemaParser.OpenXml  cannot get '" + fallbackPath + "'  " + e);
	            return null;
	            }
	        }
	    else
	        {
	        xmlFile = xmlFileFromStation;
	        }

	    try
    	    {          
	        // Parsing uses the station file when it resolved, and otherwise the fallback file
	        // object rather than the copy just written. A parse failure is logged and leaves root
	        // null.
	        xmlStream = xmlFile.getInputStream();
	        XParser parser = XParser.make(xmlStream);
            root = parser.parse();
    	    }
        catch(Exception e)
            {
            LOG.info("OasSchemaParser.OpenXml  failed to access XML file " + e);
            }
        finally
            {
            try  
                {             
                if (xmlStream != null) xmlStream.close();
                }
            catch(Exception e)
                {
                LOG.info("OasSchemaParser.OpenXml failed to close input stream for XML parser " + e);
                }
            }
    	return root;
		}
    
    /**
     * Gives one OasXmlDevice per device element, in document order. Every device resolves its
     * slots against the same property and enum lists.
     */
    private static List<OasXmlDevice> parseDevices(final XElem devicesElement, List<OasXmlObject> parsedProperties, List<OasXmlEnum> parsedEnums)
    {        
        List<OasXmlDevice> devicesList = new ArrayList<OasXmlDevice>();
        // A schema that failed to parse has no devices element and gives no devices.
        XElem[] devices = devicesElement == null ? new XElem[0] : devicesElement.elems(TAG_DEVICE);

        for (XElem elem : devices)
            {         
            OasXmlDevice device = parseDeviceForTemplate(elem, parsedProperties, parsedEnums);
            
            devicesList.add(device);
            }
        
        return devicesList;
    }
    
    /**
     * A slot element can add zero, one or several objects to the device: zero when its ref matches
     * no definition, several when it carries a count.
     */
    private static OasXmlDevice parseDeviceForTemplate(final XElem deviceElement, List<OasXmlObject> parsedProperties, List<OasXmlEnum> parsedEnums)
        {                
        String name = deviceElement.attrValue(deviceElement.attrIndex(ATTR_NAME)); 
        OasXmlDevice xmlDevice = new OasXmlDevice(name);        
        
        XElem[] slots = deviceElement.elems(TAG_SLOT);
        
        for (XElem slot : slots) 
            {
            List<OasXmlObject> xmlObjects = parseSlot(slot, parsedProperties);
            xmlDevice.addProperties(xmlObjects);
			}
        
        List<OasXmlEnum> enumList = new ArrayList<OasXmlEnum>();
        
        // The enum list is built fresh for each device. It holds only enums named in the range of
        // a leaf property somewhere in this device's resolved tree.
        getDeviceEnums(xmlDevice.getProperties(), parsedEnums, enumList);

        xmlDevice.setEnums(enumList);
        
        return xmlDevice;
        }
 
    /**
     * The overload used for top-level device slots; it passes inTemplate as true.
     */
    private static List<OasXmlObject> parseSlot(final XElem slotElement, List<OasXmlObject> parsedProperties)
        {
        return parseSlot(slotElement, parsedProperties, true);
        }
    
    private static List<OasXmlObject> parseSlot(final XElem slotElement, List<OasXmlObject> parsedProperties, boolean inTemplate)
        {
        // The ref attribute names the definition. A match comes back through clone() before the
        // overrides below are applied, and no match gives null, which yields an empty result.
        String slotName = slotElement.attrValue(slotElement.attrIndex(TAG_REF)); 
        OasXmlObject xmlObject =  getXmlPropertyFromParsedPropertiesByName(slotName, parsedProperties);
        XElem[] slotChildren = slotElement.elems(TAG_SLOT);
        
        List<OasXmlObject> returnedObjects = new ArrayList<OasXmlObject>();
        
        if(xmlObject instanceof OasXmlProperty)
        {
            // With count, numbered copies are made from index 1 to count. For example,
            // ref="sensor" count="3" gives "sensor1", "sensor2" and "sensor3", with nr set to 1, 2
            // and 3. Only name and nr are set in this branch, so nested slots and the other slot
            // overrides are not applied to the copies. A count of zero or less gives no objects.
            Integer countValue = readIntegerFromXMLAttribute(slotElement, TAG_COUNT);
            
            if (countValue != null)
            {
                OasXmlProperty xmlProperty = null;
                
                for(int index = 1; index < countValue + 1; index++ )
                {
                    xmlProperty = null;
                    
                    try
                    {
                        xmlProperty = (OasXmlProperty) xmlObject.clone();
                    }
                    catch (Exception e)
                    {
                        // A failed clone is logged and that index is skipped; the logged
                        // xmlProperty is still null at that point.
                        LOG.warning("parseSlot xmlProperty " + xmlProperty + " slot name " + slotName);
                    }
                    
                    if(xmlProperty != null)
                    {
                        xmlProperty.setName(slotName + index);
                        xmlProperty.setAttribute(TAG_NR, "" + index);
                        
                        returnedObjects.add(xmlProperty);
                    }
                }
            }
            else
            {
                // Without count, the single resolved copy is adjusted in place from the slot's own
                // attributes.
                OasXmlProperty xmlProperty = (OasXmlProperty) xmlObject;
                
                Integer attrValue = readIntegerFromXMLAttribute(slotElement, TAG_NR);               
                // nr sets the nr attribute and, unless the tag is "shiftProgram", appends the
                // number to the name, so ref="valve" nr="2" names it "valve2".
                if(attrValue != null)
                {
                    xmlProperty.setAttribute(TAG_NR, "" + attrValue);
                    
                    if( ! xmlProperty.getTag().equals("shiftProgram"))
                    {
                        xmlProperty.setName(slotName + attrValue);
                    }  
                }
                
                // Slot-level values override the definition's values. Absent or malformed ones
                // leave the definition's value unchanged.
                Integer shiftingTimeValue = readIntegerFromXMLAttribute(slotElement, TAG_SHIFTINGTIME);
                if(shiftingTimeValue != null)
                {
                    xmlProperty.setAttribute(TAG_SHIFTINGTIME, "" + shiftingTimeValue);
                }
                
                String defaultValue = readStringFromXMLAttribute(slotElement, ATTR_DEFAULT_VALUE);
                if (defaultValue != null)
                {
                    xmlProperty.setDefaultValue(defaultValue);
                }  
                
                Boolean isReadOnly = readBooleanFromXMLAttribute(slotElement, ATTR_IS_READONLY);
                if (isReadOnly != null)
                {
                    xmlProperty.setIsReadOnly(isReadOnly);
                }
                
                Boolean isHidden = readBooleanFromXMLAttribute(slotElement, ATTR_IS_HIDDEN);
                if (isHidden != null)
                {
                    xmlProperty.setIsHidden(isHidden);
                }
                
                Boolean onWiresheet = readBooleanFromXMLAttribute(slotElement, ATTR_ON_WIRESHEET);
                if (onWiresheet != null)
                {
                    xmlProperty.setIsSummary(onWiresheet);
                }
                
                // displayProperty is called only when FINE logging is on.
                if(LOG.isLoggable(Level.FINE))
                {
                    xmlProperty.displayProperty();
                }
                
                // Nested slot elements select and customize the children of this resolved
                // property.
                if(slotChildren.length > 0)
                {
                    parseSlotChildren(slotElement, xmlProperty, parsedProperties, inTemplate);
                }

                returnedObjects.add(xmlProperty);
            }
            
            return returnedObjects;
        }
        else if(xmlObject instanceof OasXmlGroup)
        {
                // A matched group is added once, even when the slot has a count; it takes no
                // slot-level overrides, only its nested slots.
                OasXmlGroup xmlGroup = (OasXmlGroup) xmlObject;
                
                if(slotChildren.length > 0)
                {
                    parseSlotChildren(slotElement, xmlGroup, parsedProperties, inTemplate);
                }
                returnedObjects.add(xmlGroup);
        }
        
        return returnedObjects;
        }
    
    /**
     * Nested slot refs are resolved against the children of the already resolved parent, not
     * against the global list. The parent's children are then replaced by only the objects those
     * slots produce, in slot order, so children that no nested slot references are dropped. When
     * getChildren returns null, the parent is left as it was.
     */
    private static void parseSlotChildren(final XElem slotElement, final OasXmlObject xmlObject, List<OasXmlObject> parsedProperties, boolean inTemplate)
    {       
        XElem[] slotChildren = slotElement.elems(TAG_SLOT);
        
        List<OasXmlObject> newChildren = new ArrayList<OasXmlObject>();
        List<OasXmlObject> xmlChildren = null;
        
        if(xmlObject instanceof OasXmlProperty)
        {
            xmlChildren = ((OasXmlProperty)xmlObject).getChildren();
        }
        else if(xmlObject instanceof OasXmlGroup)
        {
            xmlChildren = ((OasXmlGroup)xmlObject).getChildren();
        }
        
        if(xmlChildren != null)
        {
            for(XElem slot : slotChildren)
            {
                List<OasXmlObject> objectsToAdd = parseSlot(slot, xmlChildren, inTemplate);
                newChildren.addAll(objectsToAdd);
            }
            
            if(xmlObject instanceof OasXmlProperty)
            {
                ((OasXmlProperty)xmlObject).setChildren(newChildren);
            }
            else if(xmlObject instanceof OasXmlGroup)
            {
                ((OasXmlGroup)xmlObject).setChildren(newChildren);
            }
        }
    }
 
    /**
     * This method returns a clone of the OasXmlObject (Property/Group) in the parsed Object with the same name as 'slotName'.
     * 
     * @param slotName
     * @param parsedProperties
     * @return OasXmlObject
     */
    public static OasXmlObject getXmlPropertyFromParsedPropertiesByName(String slotName, List<OasXmlObject> parsedProperties)
        {
        // Entries are checked in list order, and the first name match wins. Inside the loop the
        // ref is normalized before comparison: a ref that starts with heatArea, heatControl or
        // iODevice is replaced by that prefix, so "heatControl1" becomes "heatControl".
        OasXmlObject xmlObject = null;
        
        for(int i = 0; i < parsedProperties.size(); i++)
            {
            try
                {
                xmlObject = parsedProperties.get(i);  
                    
                String xmlObjectName = xmlObject.getName();                
                
                if(slotName.startsWith(HEATAREA))
                {
                    slotName = HEATAREA;
                }
                else if(slotName.startsWith(HEATCONTROL))
                {
                    slotName = HEATCONTROL;
                }
                else if(slotName.startsWith(IODEVICE))
                {
                    slotName = IODEVICE;
                }

                if ( null != xmlObject && xmlObjectName.equals(slotName))
                    {                    
                    // In case of a property
                        if(xmlObject instanceof OasXmlProperty)
                            {
                            // A property or group match is returned as the result of its clone();
                            // any other OasXmlObject is returned as the stored instance itself.
                            return (OasXmlProperty) xmlObject.clone();

                            }
                        // In case of a group
                        else if(xmlObject instanceof OasXmlGroup)
                            {
                            return (OasXmlGroup) xmlObject.clone();
                            }
                        else
                            {                       
                            return xmlObject;
                            }
                    }
                }
            catch(Exception e)
                {
                // An exception while checking one entry, such as a failing clone, is printed, and
                // the scan continues with the next entry.
                e.printStackTrace();
            }
        }
        // Reached only when no entry matched; the log shows the last entry checked and the
        // normalized name.
        if(LOG.isLoggable(Level.FINE))
        {
            LOG.info("getXmlPropertyFromParsedPropertiesByName xmlObject " + xmlObject + " slotname " + slotName);
        }

        // When no name matches, there is no definition to return.
        return null;
        }
    
    /**
     * Recurses through properties and groups; a property with children contributes only through
     * its children. A leaf property with a range adds every parsed enum of that name. The same
     * enum is added again for each leaf that uses it, so the list can hold duplicates. The
     * accumulator passed in is filled and also returned.
     */
    private static List<OasXmlEnum> getDeviceEnums(List<OasXmlObject> deviceProperties, List<OasXmlEnum> parsedEnums, List<OasXmlEnum> enumList)
    {
        for(int i = 0; i < deviceProperties.size(); i++)
        {            
            if(deviceProperties.get(i) instanceof OasXmlProperty)
            {
                if(((OasXmlProperty)deviceProperties.get(i)).hasChildren())
                {
                    getDeviceEnums(((OasXmlProperty)deviceProperties.get(i)).getChildren(), parsedEnums, enumList);
                }
                else
                {
                    OasXmlProperty prop = (OasXmlProperty)deviceProperties.get(i);
                    String range = prop.getRange();
                    
                    if(range != null)
                    {
                        for(OasXmlEnum xmlEnum : parsedEnums)
                        {   
                           if( xmlEnum.getName().equals(range))
                            {
                                enumList.add(xmlEnum);
                            }
                        }         
                    } 
                } 
            }
            else if(deviceProperties.get(i) instanceof OasXmlGroup)
            {
                if(((OasXmlGroup)deviceProperties.get(i)).hasChildren())
                {
                    getDeviceEnums(((OasXmlGroup)deviceProperties.get(i)).getChildren(), parsedEnums, enumList);
                }
            }
        }
        
        return enumList;
    }
           
    /**
     * Returns the raw attribute text, or null when the attribute is absent; the absence is logged
     * only at FINE.
     */
    private static String readStringFromXMLAttribute(XElem xmlTag, String attrName)
        {
        String retVal = null;
        
        int attrIndex = xmlTag.attrIndex(attrName);
        if (attrIndex != -1)
            {
            retVal = xmlTag.attrValue(attrIndex);
            }
        else
            {
            if (LOG.isLoggable(Level.FINE))
            	{
            	LOG.fine("OasSchemaParser.readStringFromXMLAttribute " +
                    "Warning in XML File: Attribute '" + attrName + "'"+
                    "not found in XML Node ");
            	}
            }
        
        return retVal;
        }
       
    /**
     * Returns null when the attribute is absent or its text is not a decimal int, so "12" gives 12
     * while "1.5" gives null. Both cases are logged only at FINE.
     */
    private static Integer readIntegerFromXMLAttribute(XElem xmlTag, String attrName)
        {
        Integer retVal = null;
        
        int attrIndex = xmlTag.attrIndex(attrName);
        if (attrIndex != -1)
            {
            try
                {
                retVal = new Integer(xmlTag .attrValue(attrIndex));
                }
            catch(NumberFormatException e)
                {
                if (LOG.isLoggable(Level.FINE))
	                {
	                LOG.fine( "OasSchemaParser.readIntegerFromXMLAttribute: " +
	                          "Error in XML File: Invalid integer value in " +
	                          "attribute '" + attrName+ "'" +
	                          "in XML Node ");
	                }
                }
            }
        else
            {
            if (LOG.isLoggable(Level.FINE))
	            {
	            LOG.fine( "OasSchemaParser.readIntegerFromXMLAttribute: " +
	                      "Warning in XML File: Attribute '" + attrName +
	                      "'" + "not found in XML Node ");
            	}
            }
        
        return retVal;
            }
            
    /**
     * Returns null when the attribute is absent. When present, Boolean(String) gives true only for
     * "true" in any letter case, so "yes" or "1" gives false.
     */
    private static Boolean readBooleanFromXMLAttribute(XElem xmlTag, String attrName)
        {
        Boolean retVal = null;
        
        int attrIndex = xmlTag.attrIndex(attrName);
        if (attrIndex != -1)
            {
            retVal = new Boolean(xmlTag.attrValue(attrIndex));
            }
        
        return retVal;
        }
    
    /**
     * Shared by every method here; several diagnostics are written only when FINE is enabled.
     */
    public static final Logger LOG = Logger.getLogger("oasSmartRoomUtilities.xml");

    /**
     * Template cache filled by getTemplates and returned as is by later calls; null until the
     * first call completes.
     */
    private static List<OasXmlDevice> devices = null;
    /**
     * Global property list from the parse done by getTemplates, handed out by getProperties.
     */
    private static List<OasXmlObject> parsedProperties = null;
    
    private static List<OasXmlEnum> enumList = null;
   }
