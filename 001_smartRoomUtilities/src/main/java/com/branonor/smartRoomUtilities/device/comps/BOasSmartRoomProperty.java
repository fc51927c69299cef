package com.branonor.smartRoomUtilities.device.comps;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**                                                           
 * This helper object will be used to save different
 * properties of an OAS Smartroom object.
 */
@NiagaraType
@NiagaraProperties
(
  {
    @NiagaraProperty
    (
      name = "propName",
      type = "baja:String",
      defaultValue = "",
      flags = Flags.READONLY|Flags.HIDDEN
    ),
    @NiagaraProperty
    (
      name = "tag",
      type = "baja:String",
      defaultValue = "",
      flags = Flags.READONLY|Flags.HIDDEN
    ),
    @NiagaraProperty
    (
      name = "lvl",
      type = "baja:String",
      defaultValue = "static",
      flags = Flags.READONLY|Flags.HIDDEN
    ),
    @NiagaraProperty
    (
      name = "propValue",
      type = "baja:String",
      defaultValue = "",
      flags = Flags.READONLY|Flags.HIDDEN
    ),
    @NiagaraProperty
    (
      name = "groupName",
      type = "baja:String",
      defaultValue = "",
      flags = Flags.READONLY|Flags.HIDDEN
    ),
    @NiagaraProperty
    (
      name = "connected",
      type = "boolean",
      defaultValue = "false",
      flags = Flags.HIDDEN
    )
  }
)
public class BOasSmartRoomProperty
  extends BComponent
  implements Cloneable
{

////////////////////////////////////////////////////////////////
// Property "propName"
////////////////////////////////////////////////////////////////
	  /*
	   * Property for the name of the slot that should be added to
	   * either a group of the object.
	   */
	  public static final Property propName = newProperty(Flags.READONLY|Flags.HIDDEN, "", null);
	  /**
	   * Get the {@code propName} property.
	   * Property for the name of the slot that should be added to
	   * either a group of the object.
	   */
	  public String getPropName() { return getString(propName); }
	  /**
	   * Set the {@code propName} property.
	   * Property for the name of the slot that should be added to
	   * either a group of the object.
	   */
	  public void setPropName(String v) { setString(propName, v, null); }

//////////////////////////////////////////////////////////////////
//Property "tag"
//////////////////////////////////////////////////////////////////
 /**
  * Slot for the tag for the {@code tag} slot.
  * Property for the SmartRoom tag.
  */
  public static final Property tag = newProperty(Flags.READONLY|Flags.HIDDEN, "" , null);
  /**
   * Get the {@code tag} property.
   * Property for the SmartRoom tag.
   */
  public String getTag() { return getString(tag); }
  /**
   * Set the {@code tag} property.
   * Property for the SmartRoom tag.
   */
  public void setTag(String v) { setString(tag, v, null); }


/////////////////////////////////////////////////////////////////
//Property "lvl"
/////////////////////////////////////////////////////////////////
  /*
   * Property for the level of the attribute
   * that means what kind of export the attribute is doing.
   * sv, xv, static or typ (intern attribute for the OAS mpe)
   */
  public static final Property lvl = newProperty(Flags.READONLY|Flags.HIDDEN, "static", null);
  /**
   * Get the {@code lvl} property.
   * Property for the level of the attribute
   * that means what kind of export the attribute is doing.
   * sv, xv, static or typ (intern attribute for the OAS mpe)
   */
  public String getLvl() { return getString(lvl); }
  /**
   * Set the {@code lvl} property.
   * Property for the level of the attribute
   * that means what kind of export the attribute is doing.
   * sv, xv, static or typ (intern attribute for the OAS mpe)
   */
  public void setLvl(String v) { setString(lvl, v, null); }

////////////////////////////////////////////////////////////////
// Property "propValue"
////////////////////////////////////////////////////////////////
  /**
   * The value of the OasSmartRoom attribute.
   * This can be a numeric, boolean,  enum, string, absTime value
   */
  public static final Property propValue = newProperty(Flags.READONLY|Flags.HIDDEN, "", null);
  /**
   * Get the {@code propValue} property.
   */
  public String getPropValue() { return getString(propValue); }
  /**
   * Set the {@code propValue} property.
   */
  public void setPropValue(String v) { setString(propValue, v, null); }

  

////////////////////////////////////////////////////////////////
// Property "groupName"
////////////////////////////////////////////////////////////////
/*
 * The name of the group. Most important if object is complex,
 * thats means if it consists of other subobjects.
 * Level is = grp
 */
public static final Property groupName = newProperty(Flags.READONLY|Flags.HIDDEN, "", null);
/**
 * Get the {@code groupName} property.
 * The name of the group. Most important if object is complex,
 * thats means if it consists of other subobjects.
 * Level is = grp
 */
public String getGroupName() { return getString(groupName); }
/**
 * Set the {@code groupName} property.
 * The name of the group. Most important if object is complex,
 * thats means if it consists of other subobjects.
 * Level is = grp
 */
public void setGroupName(String v) { setString(groupName, v, null); }

////////////////////////////////////////////////////////////////
// Property "connected"
////////////////////////////////////////////////////////////////

/*
 * This is true, if device is connected
 */
public static final Property connected = newProperty(Flags.HIDDEN, false, null);
/**
 * Get the {@code connected} property.
 * This is true, if device is connected
 */
public boolean getConnected() { return getBoolean(connected); }
/**
 * Set the {@code connected} property.
 * This is true, if device is connected
 */
public void setConnected(boolean v) { setBoolean(connected, v, null); }


public Type getType() { return TYPE; }
/** The type for this object. */
public static final Type TYPE = Sys.loadType(BOasSmartRoomProperty.class);
/**
 * Default constructor.
 */
public BOasSmartRoomProperty ()
{
}

public BOasSmartRoomProperty (String propName, String lvl, String tag)
{
	this.setPropName(propName);
	this.setLvl(lvl);
	this.setTag(tag);
}

/**
 * Returns the propertyList.
 * @return List<BOasSmartRoomProperty>
 */
public List<BOasSmartRoomProperty> getPropertyList()
{
	return this.propertyList;
}
	
/**
 * Sets the propertyList.
 * @param propertyList The propertyList to set
 */
public void setPropertyList(List<BOasSmartRoomProperty> propertyList)
{
	this.propertyList = propertyList;
}
	
	/**
	 * Returns the attributeList.
	 * @return List<BOasSmartRoomAttribute>
	 */
	public List<BOasSmartRoomAttribute> getAttributeList()
	{
		return this.attributeList;
	}
		
	/**
	 * Sets the attributeList.
	 * @param attributeList The attributeList to set
	 */
	public void setAttributeList(List<BOasSmartRoomAttribute> attributeList)
	{
		this.attributeList = attributeList;
	}

	/**
	 * Checks if the given tag name is the tag of this object.
	 */
	public boolean isTag(String tagName)
	{
		return tagName.equals(this.getTag());
	}
	
	/**
	 * Checks if this OasSmartRoomProperty object contains some attributes.
	 */
	public boolean hasAttributes() {
		return (attributeList!=null)&&(!attributeList.isEmpty());
	}
	
	/**
	 * Checks if this OasSmartRoomProperty object contains sub properties.
	 */
	public boolean hasProperties() {
		return (propertyList!=null)&&(!propertyList.isEmpty());
	}

	/**
	 * Override cloning to handle dom properties.
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		// Deep-copies both lists so that the clone and the original never share attribute or
		// property objects.
		BOasSmartRoomProperty property = (BOasSmartRoomProperty)super.clone();
		if (attributeList!=null) {
			List<BOasSmartRoomAttribute> clonedAttributeList = new ArrayList<BOasSmartRoomAttribute> ();
			for (Iterator<BOasSmartRoomAttribute> iter = attributeList.iterator();iter.hasNext();) {
				BOasSmartRoomAttribute xmlAttr = iter.next();
				clonedAttributeList.add((BOasSmartRoomAttribute)xmlAttr.clone());
			}
			property.setAttributeList(clonedAttributeList);
		}
		
		if (propertyList!=null) {
			List<BOasSmartRoomProperty> clonedProperties = new ArrayList<BOasSmartRoomProperty> ();
			for (Iterator<BOasSmartRoomProperty> iter = propertyList.iterator();iter.hasNext();) {
				BOasSmartRoomProperty xmlProp = iter.next();
				clonedProperties.add((BOasSmartRoomProperty)xmlProp.clone());
			}
			property.setPropertyList(clonedProperties);
		}
		return property;
	}
	
	
	// Sends a writable status or time property change to the device, either through the COV
	// collector or as XML on a separate thread.
	public void changed(Property p, Context cx)
	{
		String propTag = "";
		
		// Unlike the subclasses, this stops whenever the component is not running, regardless of
		// steady state.
		if (!this.isRunning())
		{
			return;
		}
		
		// Network settings fields are sent only through submitChanges, never one at a time.
		if (this instanceof BOasSmartRoomNetworkSettings || this.getParentComponent() instanceof BOasSmartRoomNetworkSettings) {
			return;
		}

		// Values restored while decoding are not echoed back to the device.
		if( cx == Context.decoding)
		{ 
			return; 
		}
		
		
		if(checkPropertyTypeAndFlags(p))
		{
			String value = "";
			
			BOasSmartRoomDevice smartRoom = OasSmartRoomUtils.getDevice(this);
			// Nothing is sent while the device is inactive or is updating from the base; this
			// prevents echoing values received from the device.
			if (smartRoom.isActive() && !smartRoom.isUpdatingFromBase())
			{
				// Get intern property value as string.
				value = OasSmartRoomUtils.getPropertyValueAsString(p, this);
				
				   // Now get the property definition to get the intern tag
				propTag = OasSmartRoomUtils.getPropertyTag(p, this.getPropertyList());
				
			     // fall back to the tag of this object
				if (propTag.isEmpty())
				{
					// Falls back to this object's own tag when the property list has no tag for p.
					// If both are empty, nothing is sent.
					propTag = this.getTag();
				}  
			
				if (log.isLoggable(Level.FINE))
					log.fine ("BOasSmartRoomProperty.changed: prop "+p+" value "+value+" propTag "+propTag);
				
				boolean useCovCollector = smartRoom.getCovCollectorConfig().getUseCovCollector();
				BOasSmartRoomCovCollectorConfig covCollector = smartRoom.getCovCollectorConfig();
				
				if (!propTag.isEmpty())
				{
					String dataToSend = null;
					
					// if property is of type group a new subtag will be set in the xml dom
					if (this.getParentComponent() instanceof BOasSmartRoomGroup) 
					{
						// Inside a group, the collector entry is keyed by the device id.
						if (useCovCollector) {
							covCollector.addCovValue(OasSmartRoomUtils.getDeviceId(this), propTag, value);
						}
						else {
							dataToSend = OasXmlDomWriter.createXmlDom (this, propTag, value);
						}
					}
					else {
						if (useCovCollector) {
							// Outside a group, the key is the tag, extended with the first
							// attribute when one exists. For example, tag "x" with attribute a=1
							// gives "x;a;1".
							String tag = this.getTag();
							if (hasAttributes())
							{
								BOasSmartRoomAttribute attr = this.getAttributeList().get(0);
								tag += ";"+attr.getAttributeName()+";"+attr.getAttributeValue();
								covCollector.addCovValue(tag, propTag, value);
							}
							else { // no attribute => store also the tag
								covCollector.addCovValue(tag, propTag, value);
							}
						}
						else
						{
							dataToSend = OasXmlDomWriter.createXmlDom (this.getParent(), this, propTag, value);
						}
					}
					if (dataToSend != null) {
						sendData(smartRoom, dataToSend);
					}
				}
			}
		}
		// Always reached, even when nothing was sent.
		super.changed(p, cx);
	}
	
	// Runs the send on a new thread after a 10 ms pause. An interrupt skips only the pause, and
	// the data is still sent.
	private void sendData(final BOasSmartRoomDevice smartRoom, final String dataToSend) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {Thread.sleep(10);} catch (InterruptedException e) { 
					log.warning("[OasSmartRoomProperty.sendData] Interrupted!");
					Thread.currentThread().interrupt(); 
				}
				OasSmartRoomUtils.sendChangedData (smartRoom, 
						BString.make(dataToSend));
			}
		});
		thread.start();

	}
	
	/**
	 * This method checks if it is specific property type of OasSmartroomProperty.
	 * @param prop
	 * @return true if the property has a supported type and is not readonly
	 */
	private boolean checkPropertyTypeAndFlags(Property prop){
		// Only writable properties pass. BStatusEnum and BAbsTime must match the type exactly,
		// while the other three types also accept subtypes.
		boolean isReadOnly = Flags.isReadonly(this, prop);
		
		return  (prop.getType().is(BStatusString.TYPE)     ||
				 prop.getType().is(BStatusNumeric.TYPE)    ||
				 prop.getType().equals(BStatusEnum.TYPE)   ||
				 prop.getType().equals(BAbsTime.TYPE)      ||
				 prop.getType().is(BStatusBoolean.TYPE)
				)
				&&!isReadOnly;
	}

	/**
	 * This sets the isGroup variable.
	 */
	public void setIsGroup ()
	{
		this.isGroup = true;
	}

	/**
	 * This returns, if the object is a group or not.
	 */
	public boolean isGroup ()
	{
		return this.isGroup;
	}


	/**
	 * Some inner properties of this OasSmartRoomProperty object.
	 * e.g.: Sub properties are created as objects of BOasSmartRoomProperty.
	 */
	private List<BOasSmartRoomProperty> propertyList = null;

	/**
	 * Some inner attributes of this OasSmartRoomProperty object.
	 * e.g.: Attributes are created as objects of BOasSmartRoomAttribute.
	 */
	private List<BOasSmartRoomAttribute> attributeList = null;
	
  /**
   * True if this object is a group.
   */
	private boolean isGroup = false;
	
	/**
	 * The OasSmartRoom logger.
	 */
	private static final Logger log = Logger.getLogger("oasSmartRoomUtilities.property");	
	
}
