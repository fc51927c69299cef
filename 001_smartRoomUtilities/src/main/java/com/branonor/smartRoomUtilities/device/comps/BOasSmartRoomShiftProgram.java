/*
 * Represents one shift program among a device's smart-room settings and marks itself active when
 * its two XML attributes match its own "nr" and "shiftingtime" numeric slots. createSlots fills
 * the component from a parsed XML property, adding attribute slots and child property slots.
 * updateShiftProgram compares those attribute values with the numeric slot values and sets the
 * hidden isActive flag on a match. That write reaches changed(), which forwards a change event to
 * the parent property so the parent can react to the newly active program.
 */
package com.branonor.smartRoomUtilities.device.comps;

import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlAttribute;
import com.branonor.smartRoomUtilities.xml.OasXmlEnum;
import com.branonor.smartRoomUtilities.xml.OasXmlObject;
import com.branonor.smartRoomUtilities.xml.OasXmlProperty;

import java.util.List;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
    name = "isActive",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY | Flags.HIDDEN
)
public class BOasSmartRoomShiftProgram extends BOasSmartRoomProperty
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property isActive = newProperty(Flags.READONLY | Flags.HIDDEN, false,null);

  public boolean getIsActive() { return getBoolean(isActive); }

  public void setIsActive(boolean v) { setBoolean(isActive, v, null); }

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOasSmartRoomShiftProgram.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final String shiftingtime = "shiftingtime";
  private static final String nr = "nr";
  private static final String start = "start";
  private static final String end = "end";

  @Override
  public void changed(Property prop, Context ctx)
  {
    // Changes made while the component is not running or before the station reaches steady state
    // are ignored completely, including loading and the isActive forwarding below.
    if(!isRunning() || !Sys.atSteadyState())
      return;

    if(prop.equals(isActive))
    {
      if(getIsActive()) // this program became active => let the parent update
      {
        // getPropertyInParent is the slot this program occupies, so the parent handles it as if
        // that slot itself had changed; a parent of any other type gets no notification.
        BComplex parent = this.getParent();
        Property parentProperty = this.getPropertyInParent();
        if(parent instanceof BOasSmartRoomProperty)
          ((BOasSmartRoomProperty)parent).changed(parentProperty, ctx);
      }

    }
    // The base handling runs for every change that passes the guard, after any forwarding to the
    // parent.
    super.changed(prop, ctx);
  }

  /**
   * Needs exactly two attribute slots, the shift value first and the number second, plus numeric
   * "nr" and "shiftingtime" slots; when both attribute values match, it only switches isActive on.
   */
  public void updateShiftProgram()
  {
    //    Get props
    Property nrProp = this.getProperty(nr);
    Property shiftingTimeProp = this.getProperty("shiftingtime");

    // check if missing attributes
    List<BOasSmartRoomAttribute> attributeList = getAttributeList();

    // Missing or extra attributes mean the program cannot be matched, so the method leaves
    // isActive untouched.
    if(attributeList == null || attributeList.size() != 2)
      return;

    // get  attributes
    BOasSmartRoomAttribute shiftAtt = attributeList.get(0);
    BOasSmartRoomAttribute nrAtt = attributeList.get(1);

    // Both values are compared as Java's double-to-string form, so shiftingtime 2 becomes "2.0"
    // and only an attribute value of "2.0" matches; "2" does not.
    double nr = ((BStatusNumeric)this.get(nrProp)).getValue();
    double shiftingTime = ((BStatusNumeric)this.get(shiftingTimeProp)).getValue();

    // Make comparison 
    if(shiftAtt.getAttributeValue().equals(shiftingTime+"") && nrAtt.getAttributeValue().equals(nr+"") )
    {
      // It means that it is the right Program
      // set isActive => true
      setIsActive(true);
      List<BOasSmartRoomProperty> propertyList = getPropertyList();
      for(BOasSmartRoomProperty property : propertyList)
      {
        OasSmartRoomUtils.getDevice(this);
        String name = property.getName();
        if(name.equals(start))
        {
          Property startProp = this.getProperty(start);
        }
        else if(name.equals(end))
        {
          Property endProp = this.getProperty(end);
        }
      }
    }
  }

  @SuppressWarnings("unused")
  private void setEndAndStartTime(String value,Property startProp, Property endProp)
  {
    String startTime = value.substring(0,4);
    String startHour = startTime.substring(0,1);
    String startMin = startTime.substring(3,4);

    String endTime = value.substring(5);
    String endHour = endTime.substring(0,1);
    String endMin = endTime.substring(3,4);

    set(startProp, BTime.make(BInteger.decode(startHour), BInteger.decode(startMin), 0));
    set(endProp, BTime.make(BInteger.decode(endHour), BInteger.decode(endMin), 0));
  }
  
  /**
   * Copies the name, level and tag of the XML property onto this component, then adds one flagged
   * slot per XML attribute and one slot per child property.
   */
  public void createSlots(OasXmlProperty xmlProperty, List<OasXmlEnum> xmlEnums)
  {
    // value
    String slotName = xmlProperty.getName();
    String level = xmlProperty.getLvl();
    String tag = xmlProperty.getTag();
    
    setPropName(slotName);
    setLvl(level);
    setTag(tag);
    
    //attributes
    if(xmlProperty.hasAttributes())
    {
      List<OasXmlAttribute> xmlAttributes = xmlProperty.getAttributes();
      for(OasXmlAttribute xmlAttribute : xmlAttributes)
      {
        String attrName = xmlAttribute.getName();
        // Each attribute becomes a slot with flags 0 and the facet isSmartRoomAttribute=true,
        // holding the attribute's value as read from the XML.
        OasSmartRoomUtils.addTargetSlot(attrName, xmlAttribute.getAttributeValue(), 0, BFacets.make("isSmartRoomAttribute", true),this);
      }
    }
    // create slots
    if(xmlProperty.hasChildren())
    {
      List<OasXmlObject> children = xmlProperty.getChildren();
      for(OasXmlObject xmlProp : children)
      {
        // Children that are not OasXmlProperty instances are skipped, so they add no slots.
        if(xmlProp instanceof OasXmlProperty){
          // Each child property becomes a slot with its own name, value, flags and facets.
          OasXmlProperty childProp = (OasXmlProperty)xmlProp;
          OasSmartRoomUtils.addTargetSlot(childProp.getName(), childProp.getPropertyValue(xmlEnums), childProp.getPropertyFlags(), childProp.getPropertyFacets(),this);
        }
      }
    }
  }
}
