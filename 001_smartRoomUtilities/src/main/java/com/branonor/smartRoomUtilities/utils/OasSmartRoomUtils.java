/*
 * Provides static helpers that move smart room values between Niagara components and the device. A
 * changed value enters at sendDataOrAddToCovCollector, which finds the property's tag with
 * getPropertyTag. It then either queues the value in the device's COV collector or builds XML and
 * posts it through sendChangedData. isCommandResponseOK reads the device's XML reply, and
 * sendNetworkChanges chains two posts that must each answer OK. The two static-file readers fetch
 * the device's static XML over HTTP and return 0 whenever anything fails, while getDevice and
 * getNetwork walk up the parent chain.
 */
package com.branonor.smartRoomUtilities.utils;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomGroup;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomIODevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomProperty;
import com.branonor.smartRoomUtilities.http.OasHttpGet;
import com.branonor.smartRoomUtilities.http.OasHttpSet;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;
import com.branonor.smartRoomUtilities.xml.OasSchemaParser;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;
import com.branonor.smartRoomUtilities.xml.OasXmlGroup;
import com.branonor.smartRoomUtilities.xml.OasXmlObject;
import com.branonor.smartRoomUtilities.xml.OasXmlParser;
import com.branonor.smartRoomUtilities.xml.OasXmlProperty;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * The class OasSmartRoomUtils provides helper methods for smart room devices.
 * 
 */
public class OasSmartRoomUtils
{

  /********************************************************************
  *                         Public Methods                            *
  ********************************************************************/

  public static int setFlag( int inputFlags, int bitToSet, boolean bitValue)
  {
    // bitToSet is a mask, so several bits can change at once: with inputFlags 0b0101 and mask
    // 0b0110, true gives 0b0111 and false gives 0b0001.
    if (bitValue)
      return (inputFlags | (bitToSet));
    else
    {
      return (inputFlags & ~(bitToSet));
    }
  }

  public static String getPropertyValueAsString(String propertyName, BComponent parent)
  {
    // Converts by the runtime type of the slot value; a value of any other type, or no value at
    // all, fails every instanceof test and reaches the null at the end.
    BValue v = parent.get(propertyName);
    // Strings pass through and booleans become "1" or "0". Numerics use Java's double text, so
    // 21.5 gives "21.5" and 20 gives "20.0". Enums are sent by ordinal rather than tag, so ordinal
    // 2 gives "2".
    if (v instanceof BStatusString)
      return ((BStatusString) v).getValue();
    else
      if (v instanceof BStatusBoolean)
      {
        if (((BStatusBoolean) v).getValue() == true)
          return "1";
        else
          return "0";
      }
      else
        if (v instanceof BStatusNumeric)
          return ""+((BStatusNumeric) v).getValue();
        else
          if (v instanceof BStatusEnum)
          {
            BDynamicEnum n = ((BStatusEnum) v).getValue();
            return "" + n.getOrdinal();
          }
	else     
          if(v instanceof BAbsTime)
          {
            // Unlike the cases above, this one matches a plain time value rather than a status
            // wrapper and uses its Baja string encoding.
            return ((BAbsTime) v).encodeToString();
          }            

    // Any value type not handled above comes back as null.
    return null;
  }

  /**
   * Delegates by the property's name, so both overloads give the same result for the same slot.
   */
  public static String getPropertyValueAsString(Property property, BComponent parent)
  {
    String propertyName = property.getName();
    return getPropertyValueAsString(propertyName, parent);
  }

  public static String getPropertyTag(String propertyName, List<BOasSmartRoomProperty> list)
  {
    // The empty string means no match or a null list; sendDataOrAddToCovCollector treats it as a
    // missing tag and sends nothing.
    String propertyTag = "";
    if (list != null)
    {
      for (BOasSmartRoomProperty mhProperty : list)
      {
        if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
          BOasSmartRoomDevice.LOG.fine("getPropertyTag mhProperty " + mhProperty.getPropName() +" property " + propertyName  + " SlotPath.unescape(property.getName()) " + SlotPath.unescape(propertyName));
        // The first entry whose name equals the given name exactly wins; the comparison uses the
        // raw name, not the unescaped form that is only logged.
        if (mhProperty.getPropName() != null && mhProperty.getPropName().equals(propertyName))
        {
          propertyTag = mhProperty.getTag();
          break;
        }
      }
    }
    else
    {
      if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
        BOasSmartRoomDevice.LOG.fine("getPropertyTag mhProperty  property " + propertyName  + " list is null!!!!"); 
    }
    return propertyTag;
  }

  public static String getPropertyTag(Property property, List<BOasSmartRoomProperty> list)
  {
    String propertyName = property.getName();
    return getPropertyTag(propertyName, list);
  }

   public static String sendChangedData(BOasSmartRoomDevice device, BString dataToSend)
   {
    // Returns "" without contacting the device when the device is null, not enabled, disabled,
    // down or in fault. A failed post also leaves "", and isCommandResponseOK reads "" as not OK.
    if (device == null || !device.getEnabled() || device.isDisabled() || device.isDown() || device.isFault())
      return "";
    String commandResponse = "";

    try {
      // Posts the text to the device's target address and returns the raw reply. Any exception is
      // caught and only logged at FINE, so callers receive "" instead.
      commandResponse = OasHttpSet.post(device.getTargetAddress(),
                                        dataToSend.getString());
      if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
      {
          BOasSmartRoomDevice.LOG.info("dataToSend " + dataToSend.getString() + " commandResponse " + commandResponse);

      }
    } catch (Exception e) {
      if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
      {
        BOasSmartRoomDevice.LOG.fine("OasSmartRoomUtils: sendChangedData exception  = " + e);
        e.printStackTrace();
      }
    }
    return commandResponse;
  }
   
  public static void sendDataOrAddToCovCollector(BOasSmartRoomDevice device, BComponent modifiedProperty, BComponent parent, String valueToSend)
  {
    
    // parent must be a BOasSmartRoomProperty, because the cast is unconditional and its property
    // list supplies the tag.
    BOasSmartRoomProperty smartRoomParent = (BOasSmartRoomProperty)parent;
   
    
    
    String propTag = OasSmartRoomUtils.getPropertyTag(modifiedProperty.getName(), smartRoomParent.getPropertyList());
    // A property without a tag is logged and dropped; nothing is queued or sent.
    if (propTag.isEmpty())
    {
        BOasSmartRoomDevice.LOG.info("[OasSmartRoomUtils.sendDataOrAddToCovCollector] could not find Tag!!!");
        return;
    }
    // With the collector on, the value is only queued; with it off, XML is built and posted at
    // once.
    boolean useCovCollector = device.getCovCollectorConfig().getUseCovCollector();
    BOasSmartRoomCovCollectorConfig cc = device.getCovCollectorConfig();
    String dataToSend = null;
    if (parent instanceof BOasSmartRoomGroup)
    {
        if (useCovCollector)
        {
            // Group values are keyed by the device's deviceId status value, so all groups of one
            // device share one key.
            String key = ((BStatusString)device.get("deviceId")).getValue();
            cc.addCovValue(key, propTag, valueToSend);
        }
        else
            dataToSend  = OasXmlDomWriter.createXmlDom(smartRoomParent, propTag, valueToSend);
        
    }
    else
    {
      if (useCovCollector)
      {
          // Other properties are keyed by their own tag, extended with the first attribute only.
          // For example, tag "HEATAREA" with attribute "nr" = "3" gives "HEATAREA;nr;3".
          String key = smartRoomParent.getTag();
          if (smartRoomParent.hasAttributes())
          {
              BOasSmartRoomAttribute attr = smartRoomParent.getAttributeList().get(0);
              key = key + OasSmartRoomConstants.DELIMITER + attr.getAttributeName() + OasSmartRoomConstants.DELIMITER +  attr.getAttributeValue();
              BOasSmartRoomDevice.LOG.fine(MessageFormat.format("[OasSmartRoomUtils.sendDataOrAddToCovCollector] key {0} propTag {1} valueToSend{2}", key, propTag, valueToSend));
              cc.addCovValue(key, propTag, valueToSend);
        }
          else
              cc.addCovValue(key, propTag, valueToSend);
        
      }
      else
      {
        // Direct sends pass the parent's parent along with the parent when building XML, whereas
        // the group branch passes only the group.
        dataToSend = OasXmlDomWriter.createXmlDom(parent.getParent(), parent, propTag, valueToSend);
      }
    }
    BOasSmartRoomDevice.LOG.fine("[OasSmartRoomUtils.sendDataOrAddToCovCollector] dataToSend " + dataToSend);
    
    // dataToSend stays null on both collector paths, so only direct sends are posted here, and the
    // device's reply is not checked.
    if (dataToSend != null)
      sendChangedData(device, BString.make(dataToSend));
    
  }

  public static boolean isCommandResponseOK(String commandResponse)
  {
     
    
    // An empty reply, which sendChangedData returns when it skips or fails, counts as not OK
    // without any parsing.
    if (commandResponse.equals(""))
      return false;

    try {

      DocumentBuilderFactory domFactory = DocumentBuilderFactory.
      newInstance();
      // the response comes from the device; do not resolve external entities
      domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      domFactory.setXIncludeAware(false);
      domFactory.setExpandEntityReferences(false);
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();

      InputStream stream = new ByteArrayInputStream(commandResponse.
      getBytes("UTF-8"));
      Document doc = domBuilder.parse(stream);

      //Iterate through XML document
      NodeList list = doc.getChildNodes();

      // The document's child nodes are only its top-level nodes, so COMMANDRESPONSE must be the
      // root element; a nested one is never examined.
      for (int count = 0; count < list.getLength(); count++) {
        Node tempNode = list.item(count);
        if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
          String nodeName = tempNode.getNodeName();
          String nodeValue = tempNode.getTextContent();
          if (OasSchemaParser.LOG.isLoggable(Level.FINE))
            OasSchemaParser.LOG.fine("isCommandResponseOK nodeName " +
                                        nodeName + " nodeValue " + nodeValue);
          if (nodeName.equals(OasSmartRoomConstants.TAG_COMMANDRESPONSE)) {

            // Only direct children are scanned and the first STATE decides.
            // <COMMANDRESPONSE><STATE>OK</STATE></COMMANDRESPONSE> gives true, while STATE "ERROR"
            // or " OK " with spaces gives false.
            for (int i = 0; i < tempNode.getChildNodes().getLength(); i++) {
              String childName =
                      tempNode.getChildNodes().item(i).getNodeName();
              String childValue =
                      tempNode.getChildNodes().item(i).getTextContent();
              if (OasSchemaParser.LOG.isLoggable(Level.FINE))
                OasSchemaParser.LOG.fine("isCommandResponseOK childName " +
                                            childName + " childValue " +
                                            childValue);
              if (childName.equals(OasSmartRoomConstants.TAG_STATE)) {
                return (childValue.equals(OasSmartRoomConstants.TAG_STATE_OK));
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Malformed XML or any other exception is logged at INFO and treated as not OK.
      OasSchemaParser.LOG.info("isCommandResponseOK childName Exception " +
                                  e.getMessage());
      return false;
    }
    // A reply without a COMMANDRESPONSE root or without a STATE child also gives false.
    return false;
  }

    /**
     * Fetches the device's static XML and returns the IO device id found for heatAreaId. It
     * returns 0 if the request fails, yields null, cannot be parsed, or the found text is not a
     * number, so callers receive 0 for every kind of failure.
     */
    public static int getHeatAreaIoDeviceIdFromStaticFile(BOasSmartRoomDevice syBusDevice, int heatAreaId)
    {
        int retValue = 0;
        OasHttpGet request = OasHttpGet.makeGetStatic(syBusDevice.getTargetAddress());
        String requestContent = null;
        try
        {
            requestContent = request.request();
        }
        catch (Exception e) {}

        // A failed request is swallowed above, which leaves requestContent null and the result 0.
        if (requestContent != null)
        {
            // parse the xml document
            OasXmlParser parser = OasXmlParser.getInstance();
            try {

                Document doc = parser.parseDocument(requestContent);
                // Every Device element of the document is handed to the parser's search for the
                // heat area.
                NodeList deviceList = doc.getElementsByTagName(OasSmartRoomConstants.TAG_DEVICE_DOM_WRITER);
                String value = parser.searchIODeviceIDForHeatArea(heatAreaId, deviceList);

                // parseInt throws on null or non-numeric text, and the catch below turns that into
                // 0.
                retValue = Integer.parseInt(value);
                return retValue;
            }
            catch (Exception e)
            {
                return retValue;
            }
        }
        return retValue;
    }

    /**
     * Uses the same fetch as above, but turns the XML into a property list. The first IODEVICE
     * entry whose heat area number equals heatAreaId supplies the type; no match or any failure
     * returns 0.
     */
    public static int getIODeviceType(BOasSmartRoomDevice syBusDevice, int heatAreaId)
    {
        int retValue = 0;
        OasHttpGet request = OasHttpGet.makeGetStatic(syBusDevice.getTargetAddress());
        String requestContent = null;
        try
        {
            requestContent = request.request();
        }
        catch (Exception e) {}

        if (requestContent != null)
        {
            // parse the xml document
            OasXmlParser parser = OasXmlParser.getInstance();
            try {

                List<BOasSmartRoomProperty> list = parser.parseStaticXml(requestContent);
                for(BOasSmartRoomProperty property : list)
                {
                    if (property.getTag().equals(OasSmartRoomConstants.TAG_IO_DEVICE))
                    {
                        // The cast relies on IODEVICE-tagged entries being BOasSmartRoomIODevice
                        // instances; otherwise the catch prints the stack trace and returns 0.
                        BOasSmartRoomIODevice iodevice = (BOasSmartRoomIODevice)property;
                        if (iodevice.getHeatAreaNumber() == heatAreaId)
                            return iodevice.getIODeviceType();
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                return retValue;
            }
        }
        return retValue;
    }


/**
 * Only OasXmlProperty and OasXmlGroup carry children, so any other object or a null child list
 * gives false. Names match exactly and case-sensitively, since compareTo returns 0 only for equal
 * strings.
 */
public static boolean xmlPropertyContains(final OasXmlObject propToCompare, final String name)
{
    boolean contains = false;
    List<OasXmlObject> children = null;
    if (propToCompare instanceof OasXmlProperty)
        children = ((OasXmlProperty)propToCompare).getChildren();
    else if (propToCompare instanceof OasXmlGroup)
        children = ((OasXmlGroup)propToCompare).getChildren();
    if (children != null)
    {
        for (OasXmlObject tempObj : children)
        {
            if (tempObj.getName().compareTo(name) == 0)
            {
                contains = true;
                break;
            }
        }
    }
    return contains;
}

    /**
     * Returns null when no BOasSmartRoomDevice is found at or above obj; otherwise returns the
     * value of the device's deviceId status string.
     */
    public static String getDeviceId(BComplex obj)
    {
      BOasSmartRoomDevice device = getDevice(obj);
      String retValue = null;
      if (device != null)
      {
        retValue = (((BStatusString)device.get(OasSmartRoomConstants.deviceIdProp)).getValue());
      }
      return retValue;
    }

    public static BOasSmartRoomDevice getDevice(BComplex obj)
    {
      // Starts with obj itself, so a device passed in is returned unchanged. It then climbs
      // parents until one matches or a null parent ends the loop.
      do
      {
        if (obj instanceof BOasSmartRoomDevice)
          return (BOasSmartRoomDevice)obj;
        else
          obj = obj.getParent();

      } while(obj != null);
      return null;
    }

    public static BOasSmartRoomNetwork getNetwork(BComplex obj)
  {
    // Climbs the same way as getDevice, looking for a network instead.
    do
    {
      if (obj instanceof BOasSmartRoomNetwork)
        return (BOasSmartRoomNetwork) obj;
      else
                obj = obj.getParent();
              } while (obj != null);
              return null;
    }

  /**
   * An existing slot is updated, moved to the bottom of the slot sheet and given the new flags and
   * facets; a missing slot is added with them. Either way, one slot of that name remains.
   */
  public static void addTargetSlot(String slotName,
                                   BValue slotValue,
                                   int slotFlags,
                                   BFacets slotFacets,
                                   BComponent targetComponent)
  {
    Property prop = targetComponent.getProperty(slotName);

    if (prop !=null)
    {
      try {
        try {
           // A value the slot refuses is ignored, so reordering, flags and facets still apply;
           // errors in those later steps are ignored too.
           targetComponent.set(prop, slotValue);
        } catch (Exception ex) {
        }
        /* put prop at bottom of slotsheet */
        targetComponent.reorderToBottom(prop);
        /* now set its flags */
        targetComponent.setFlags(prop, slotFlags);
        targetComponent.setFacets(prop, slotFacets);
      } catch (Exception e) {
      }
    }
    else
    {
      // New slots get the given value, flags and facets in a single add with a null context.
      targetComponent.add(slotName, slotValue, slotFlags, slotFacets, null);
    }
  }

    public static boolean sendNetworkChanges(BOasSmartRoomDevice device, BString dataToSend)
   {
       // Makes two round trips: first the settings, then the command from
       // sendNetworkChangeCommand, but only if the device answered OK. true means both replies
       // were OK; if that command is null, the first reply alone decides.
       String commandResponse =  sendChangedData(device, dataToSend);
       boolean ok = OasSmartRoomUtils.isCommandResponseOK(commandResponse);
       if (ok)
       {
               String commandToSend = OasXmlDomWriter.sendNetworkChangeCommand();
               if (commandToSend != null)
               {
                   commandResponse =  sendChangedData(device, BString.make(commandToSend));
                   ok = OasSmartRoomUtils.isCommandResponseOK(commandResponse);
               }
           }
       return ok;
   }
    
    /**
     * With name "dev1", display name "Device 1", className "Util" and ident "send", the result is
     * "Device 1[Util].send". Without a display name it is "dev1.send", and a null object gives
     * "Util.send".
     */
    public static String getMsgPrefix(BComplex bajaObject , String className,
                                         String ident) {
         /****
          * Log message prefix:
          * displayName[className].ident, or objectName.ident without display name
          ****/
         String objectName= (bajaObject!=null && bajaObject.getName()!=null)?
                             bajaObject.getName(): className;
         String displayName= (bajaObject==null)? null: bajaObject.getDisplayName(null);
         String prefix= (displayName==null)? objectName: displayName+"["+className+"]";
         return (prefix +"." + ident );
     }

}
