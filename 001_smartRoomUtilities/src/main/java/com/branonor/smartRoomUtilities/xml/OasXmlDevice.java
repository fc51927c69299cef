/*
 * Keeps one device's part of the XML schema: an ordered top-level list of properties and groups,
 * each of which may hold children, plus a list of enums. Entries are added by name from the
 * definitions in OasSchemaParser's parsed properties, and are found and removed by name, always
 * taking the first match. A child can only be added or removed after its parent is already on this
 * device's top-level list. Cloning copies the group and property entries one by one but shares the
 * enum list.
 */
package com.branonor.smartRoomUtilities.xml;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomGroup;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.baja.sys.BComponent;

/**
 * This class represents the device in the
 * XML-Schema.
 *
 */
public class OasXmlDevice
	extends OasXmlObject
	implements Cloneable
{
	
	public OasXmlDevice( String name )
	{
		this.name = name;
		// Each device starts with its own empty list; setPropertyList can later swap in a caller's
		// list.
		this.properties = new ArrayList<OasXmlObject>();
		setEnums(new ArrayList<OasXmlEnum>());
	}
	
	public String getName()
	{
		return name;
	}
	
	public List<OasXmlObject> getProperties()
	{
		return properties;
	}
	
	public void setPropertyList(List<OasXmlObject> list)
	{
		// The given list is stored as it is, so the caller and the device share it and later adds
		// go into it.
		this.properties = list;
	}

	public boolean addProperties( List<OasXmlObject> properties )
	{
		// Appends to the stored list without checking names, so duplicate names can end up side by
		// side.
		return this.properties.addAll(properties);
	}

	/**
	 * Like the overload below, this appends without checking for an existing entry of the same
	 * name.
	 */
	public boolean addProperty( OasXmlProperty prop)
	{
		return this.properties.add(prop);
	}
	
	public boolean addProperty( OasXmlObject object)
	{
		return this.properties.add(object);
	}
	
	public void removeProperty( OasXmlObject prop)
	{
		// Entries are matched by name rather than by identity, so any entry with the same name
		// counts as a match.
		for ( Iterator<OasXmlObject> itr = properties.iterator(); itr.hasNext(); )
		{
			OasXmlObject xmlObject = itr.next();
			if ( xmlObject.getName().equals(prop.getName())  )
			{
				boolean removed = properties.remove(xmlObject);
				if(OasSchemaParser.LOG.isLoggable(Level.FINE))
				{
					OasSchemaParser.LOG.fine("OasXmlDevice.removeProperty " + prop.getName() +" is removed?? " + removed);
				}
				// The loop stops right after properties.remove, because moving the iterator on
				// after the list has changed would throw ConcurrentModificationException.
				break;
			}
		}

	}
	
	public boolean addEnum( OasXmlEnum xmlEnum)
	{
		return this.enums.add(xmlEnum);
	}
	
	public List<OasXmlEnum> getEnums()
	{
		return enums;
	}

	public void setEnums( List<OasXmlEnum> enums )
	{
		this.enums = enums;
	}

	public Object clone() throws CloneNotSupportedException
	{
		super.clone();
		// The copy is built through the constructor, so it gets the same name and a fresh list
		// before its own lists are set.
		OasXmlDevice deviceCopy = new OasXmlDevice(this.getName());
		//clone property list
		List<OasXmlObject> propertyListClone = new ArrayList<OasXmlObject>();
		for ( Iterator<OasXmlObject> iterator = getProperties().iterator(); iterator.hasNext(); )
		{
			OasXmlObject object = iterator.next();
			// Entries that are neither an OasXmlGroup nor an OasXmlProperty are not carried into
			// the copy.
			if(object instanceof OasXmlGroup)
			{
				propertyListClone.add((OasXmlGroup)object.clone());
			}
			else if(object instanceof OasXmlProperty)
			{
				propertyListClone.add((OasXmlProperty)object.clone());
			}
		}
		deviceCopy.setPropertyList(propertyListClone);
		//the enum list is shared with the copy, not cloned
		deviceCopy.setEnums(this.getEnums());
		
		return deviceCopy;
	}
	
	public boolean containsProperty(String propName, BComponent targetComponent)
	{
		// The type of the target decides the scope of the search. A device searches the top-level
		// names. A group or property searches the children of the top-level entry of the same kind
		// whose name equals the component's name. Any other component type returns false.
		if ( targetComponent instanceof BOasSmartRoomDevice )
		{
			for ( OasXmlObject xmlObject : getProperties() )
			{
				if ( xmlObject.getName().equals(propName) )
					return true;
			}
		}
		else if ( targetComponent instanceof BOasSmartRoomGroup )
		{
			for ( OasXmlObject xmlObject : getProperties() )
			{
				if ( xmlObject instanceof OasXmlGroup && xmlObject.getName().equals(targetComponent.getName()) )
				{
					for ( OasXmlObject childObject : ((OasXmlGroup)xmlObject).getChildren() )
					{
						if ( childObject.getName().equals(propName) )
							return true;
					}
				}
			}
		}
		else if ( targetComponent instanceof BOasSmartRoomProperty )
		{
			for ( OasXmlObject xmlObject : getProperties() )
			{
				if ( xmlObject instanceof OasXmlProperty && xmlObject.getName().equals(targetComponent.getName()) )
				{
					for ( OasXmlObject childObject : ((OasXmlProperty)xmlObject).getChildren() )
					{
						if ( childObject.getName().equals(propName) )
							return true;
					}
				}
			}
		}
		return false;
	}
	
	public OasXmlObject getXmlPropertyByName(String propName, String parentPropertyName)
	{
		// With no parent, only the top level is searched. Otherwise the children of every
		// top-level entry named like the parent are searched in order. For example, if two entries
		// are named "heatControl12", a child missing from the first is still found in the second.
		// The method returns null when nothing matches.
		if ( parentPropertyName == null )
		{
			for ( OasXmlObject xmlObject : getProperties() )
			{
				if ( xmlObject.getName().equals(propName) )
					return xmlObject;
			}
		}
		else
		{
			for ( OasXmlObject xmlObject : getProperties() )
			{
				if ( xmlObject.getName().equals(parentPropertyName)  )
				{
					if ( xmlObject instanceof OasXmlGroup  )
					{
						for ( OasXmlObject childObject : ((OasXmlGroup)xmlObject).getChildren() )
						{
							if ( childObject.getName().equals(propName) )
								return childObject;
						}
					}
					else if ( xmlObject instanceof OasXmlProperty )
					{
						for ( OasXmlObject childObject : ((OasXmlProperty)xmlObject).getChildren() )
						{
							if ( childObject.getName().equals(propName) )
								return childObject;
						}
					}
				}
			}
		}
		return null;
	}

	public void addProperty( String propertyName, String parentPropertyName)
	{
		if ( parentPropertyName == null )
		{
			OasXmlObject xmlObject = OasSchemaParser.getXmlPropertyFromParsedPropertiesByName(propertyName,OasSchemaParser.getProperties());
			if ( xmlObject != null )
			{
				// For heatArea, heatControl and iODevice names, the entry's first attribute gets
				// the numeric suffix. Example: "heatControl12" sets attribute 0 to "12". The
				// lookup returns a copy, so the shared parsed entry stays unchanged.
				if ( propertyName.startsWith("heatArea") || propertyName.startsWith("heatControl") || propertyName.startsWith("iODevice") )
				{
					((OasXmlProperty)xmlObject).setName(propertyName);
					// For example, "heatArea3" gives "3".
					String attr = getAttributeNr(propertyName);
					((OasXmlProperty)xmlObject).getAttributes().get(0).setValue(attr);
				}
				addProperty(xmlObject);
			}
		}
		else
		{
			// The child is copied from the parent's definition in the parsed schema and added to
			// this device's own entry of that parent.
			OasXmlObject parentObject = getXmlPropertyByName(parentPropertyName, null);
			OasXmlObject parentDefinition = OasSchemaParser.getXmlPropertyFromParsedPropertiesByName(parentPropertyName,OasSchemaParser.getProperties());
			// The method returns without a change when the parent is not on this device or has no
			// parsed definition.
			if ( parentObject == null || parentDefinition == null )
				return;
			List<OasXmlObject> parentProperties = null;
			// The kind of this device's parent decides the branch, and the definition is cast to
			// that same kind, so a parent and definition of different kinds would throw
			// ClassCastException.
			if ( parentObject instanceof OasXmlProperty )
			{
				parentProperties = ((OasXmlProperty)parentDefinition).getChildren();
				OasXmlObject childObject = OasSchemaParser.getXmlPropertyFromParsedPropertiesByName(propertyName,parentProperties);
				if ( childObject != null )
					((OasXmlProperty)parentObject).add(childObject);
			}
			else if ( parentObject instanceof OasXmlGroup )
			{
				parentProperties = ((OasXmlGroup)parentDefinition).getChildren();
				OasXmlObject childObject = OasSchemaParser.getXmlPropertyFromParsedPropertiesByName(propertyName,parentProperties);
				if ( childObject != null )
					((OasXmlGroup)parentObject).add(childObject);
			}
		}
	}

	private String getAttributeNr( String propertyName )
	{
		// This stays null when no prefix matches, but the caller only calls here after one of the
		// same prefixes has matched.
		String attributeNr = null;
		if ( propertyName.startsWith("heatArea") )
		{
			attributeNr = propertyName.substring("heatArea".length());
			// The name is cut down to its prefix here only for the log message below.
			propertyName = "heatArea";
		}
		else if ( propertyName.startsWith("heatControl") )
		{
			attributeNr = propertyName.substring("heatControl".length());
			propertyName = "heatControl";
		}
		else if ( propertyName.startsWith("iODevice") )
		{
			attributeNr = propertyName.substring("iODevice".length());
			propertyName = "iODevice";
		}
		if(OasSchemaParser.LOG.isLoggable(Level.FINE))
		{
			// The message is written only when FINE logging is enabled, even though it is logged
			// at info level.
			OasSchemaParser.LOG.info("OasXmlDevice getAttributeNr propertyName" +propertyName +" has nr " + attributeNr);
		}
		return attributeNr;
	}

	public void removeProperty( String propertyName, String parentPropertyName)
	{
		if ( parentPropertyName == null )
		{
			OasXmlObject xmlObject = getXmlPropertyByName(propertyName, null);
			// Removal is by name, so the first top-level entry with that name is removed.
			if ( xmlObject != null )
				removeProperty(xmlObject);
		}
		else
		{
			// The child is removed from this device's own entry of the parent.
			OasXmlObject parentObject = getXmlPropertyByName(parentPropertyName, null);
			// Child removal needs the parent to be on this device's top level; otherwise nothing
			// happens.
			if ( parentObject == null )
				return;
			if ( parentObject instanceof OasXmlProperty )
			{
				OasXmlObject childObject = getXmlPropertyByName(propertyName, parentPropertyName);
				if ( childObject != null )
					((OasXmlProperty)parentObject).remove(childObject);
			}
			else if ( parentObject instanceof OasXmlGroup )
			{
				OasXmlObject childObject = getXmlPropertyByName(propertyName, parentPropertyName);
				if ( childObject != null )
					((OasXmlGroup)parentObject).remove(childObject);
			}
		}
	}


	private String name = null;
	/**
	 * The list holds groups and properties in the order they were added, and names are not kept
	 * unique.
	 */
	private List<OasXmlObject> properties = null;
	/**
	 * This list is shared with any clone, so a change made through one device is seen by the
	 * other.
	 */
	private List<OasXmlEnum> enums = null;

}
