/*
 * Keeps a heat area linked to this IO device in step with the device's own slots. When the heating
 * area number, the iODeviceType or the connected flag changes, changed() finds the matching heat
 * area under the owning smart-room device and writes this device's number and type into it. It
 * marks the area virtual when the type ordinal equals VIRTUAL_TYPE. heatAreaNumberBackup remembers
 * the last positive area number, so that once the number drops to 0 the previously linked area can
 * still be updated or released. The getters read the nr, iODeviceType and heatingAreaNumber slots
 * by name, and createSlots builds such slots from an XML property.
 */
package com.branonor.smartRoomUtilities.device.comps;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlAttribute;
import com.branonor.smartRoomUtilities.xml.OasXmlEnum;
import com.branonor.smartRoomUtilities.xml.OasXmlObject;
import com.branonor.smartRoomUtilities.xml.OasXmlProperty;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOasSmartRoomIODevice.
 *
 * An IODevice can be assigned to a heat area. If the iODeviceType of the
 * IODevice is virtual, the assigned heat area is marked as virtual.
 */
@NiagaraType
public class BOasSmartRoomIODevice extends BOasSmartRoomProperty
{
	  public Type getType() { return TYPE; }
	  /** The type for this object. */
	  public static final Type TYPE = Sys.loadType(BOasSmartRoomIODevice.class);
	  /** Ordinal of the iODeviceType that marks a virtual IO device. */
	  private static final int VIRTUAL_TYPE = 8;

	   /**
	    * Override changed() to handle all database changes.
	    */
		public void changed (Property property, Context ctx)
		{
			// Returns early only while the component is not running and the station has not yet
			// reached steady state; once at steady state, changes are handled even if isRunning()
			// is false.
			if (!this.isRunning()&&!Sys.atSteadyState())
			{
				// Don't do a thing if we are launching and not steady
				// state.
				return;
			}
			
			if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
				BOasSmartRoomDevice.LOG.fine (this.getDisplayName(ctx)+".changed property "+property); 
			
			// A type change re-applies the virtual flag and type ordinal to the linked area, using
			// the current area number or, if that is 0 or null, the backup.
			if (property.getName().equals("iODeviceType")) {
				BStatusEnum statEnum = (BStatusEnum)this.get(property);
				int id = this.getHeatAreaNumber();
			      // A null status falls through to the else branch, so the area is marked not
			      // virtual; for example a valid ordinal 8 with area 3 marks area 3 virtual, and
			      // any other ordinal clears it.
			      if (!statEnum.getStatus().isNull()&&statEnum.getEnum().getOrdinal() == VIRTUAL_TYPE)
			      {
					if (id > 0) {
						setHeatAreaToVirtual(id, true, statEnum.getEnum().getOrdinal());
						if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
							BOasSmartRoomDevice.LOG.fine (getDisplayName(ctx)+".changed heatArea "+id+" is virtual!!"); 
						// Only this branch refreshes the backup; the non-virtual branch leaves it
						// unchanged.
						this.heatAreaNumberBackup = id ;
					} else if (heatAreaNumberBackup > 0) {
						if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
							BOasSmartRoomDevice.LOG.fine (getDisplayName(ctx)+".changed heatArea "+heatAreaNumberBackup+" is virtual!!"); 
						setHeatAreaToVirtual(heatAreaNumberBackup, true, statEnum.getEnum().getOrdinal());
					}
			      } else {
			    	  if (id > 0) {
			    		  setHeatAreaToVirtual(id, false, statEnum.getEnum().getOrdinal());
				 			if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
				 				BOasSmartRoomDevice.LOG.fine (getDisplayName(ctx)+".changed setHeatArea "+id+" is not virtual!!"); 
				 	  } else if (heatAreaNumberBackup > 0) {
				 		  setHeatAreaToVirtual(heatAreaNumberBackup, false, statEnum.getEnum().getOrdinal());
				 	  }
			      }
			  }
			
			// On disconnect the link is released: with heatingAreaNumber 3, area 3 gets IO device
			// id 0, the backup becomes 3 and the slot is set to 0; if the slot already holds 0 or
			// less, the backed-up area is released and the backup reset to 0.
			if (property.equals(connected)) {
				if (!this.getConnected()) {
					Property prop = this.getProperty("heatingAreaNumber");
					if (prop != null) {
						BStatusNumeric heatingAreaNumber = (BStatusNumeric)this.get(prop);
						if (!heatingAreaNumber.isNull()) {
							int id = (int)heatingAreaNumber.getValue();
							if (id > 0) {
								heatAreaNumberBackup = id;
								setHeatAreaDeviceId(id, 0);
								if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
									BOasSmartRoomDevice.LOG.fine (getDisplayName(ctx)+".changed set heatAreaNumber to 0"); 
								heatingAreaNumber.setValue(0);
							} else if (this.heatAreaNumberBackup > 0) {
								setHeatAreaDeviceId(heatAreaNumberBackup, 0);
								heatAreaNumberBackup = 0;
							}
						}
					}
				}
			} else if (property.getName().equals("heatingAreaNumber")) {
				// Example: number 3 on device nr 5 stores 5 as area 3's IO device id and makes 3
				// the backup; a later change to 0 clears the id of area 3 but keeps the backup at
				// 3.
				BStatusNumeric heatingAreaNumber = (BStatusNumeric)this.get(property);
				int id = (int)heatingAreaNumber.getValue();
				BOasSmartRoomDevice.LOG.fine (this.getDisplayName(ctx)+".changed heatingArea "+id+" is assigned to IODevice "+this.getIODeviceNr()); 
				// Runs for any id, including 0; setHeatAreaDeviceId then falls back to the backup
				// area, whose IO device id is cleared.
				setHeatAreaDeviceId(id, id > 0 ? this.getIODeviceNr() : 0);
				if (id > 0) {
					this.heatAreaNumberBackup  = id;
					// getIODeviceType() returns -1 for a missing or null type, which counts as not
					// virtual here.
					if (this.getIODeviceType() == VIRTUAL_TYPE) {
						this.setHeatAreaToVirtual(id, true, this.getIODeviceType());
					} else {
						this.setHeatAreaToVirtual(id, false, this.getIODeviceType());
					}
				}
			} 
			// The base handler then decides whether this change is also sent to the device; it
			// ignores read-only slots and changes made while decoding.
			super.changed(property, ctx);
		}
		
		/**
		 * For a positive id the area is fetched directly; for 0 or less the backup area is used
		 * instead, and only that second lookup is checked for null.
		 */
		private void setHeatAreaDeviceId (int heatAreaId, int deviceIONr) {
			BOasSmartRoomDevice smartRoom = OasSmartRoomUtils.getDevice(this);
			BOasSmartRoomHeatArea heatArea = null;
			if (heatAreaId > 0) {
				heatArea = smartRoom.getHeatAreaComponent(heatAreaId);
				heatArea.setIoDeviceId(deviceIONr);
			} else {
				heatArea = smartRoom.getHeatAreaComponent(this.heatAreaNumberBackup); 
				if (heatArea != null)
					heatArea.setIoDeviceId(deviceIONr);
			}
		}
		
		/**
		 * Scans every heat area child and updates each one whose number matches, so duplicates all
		 * change; ids of 0 or less do nothing.
		 */
		private void setHeatAreaToVirtual (int heatAreaId, boolean virtual, int ioType) {
			if (heatAreaId > 0) {
				BOasSmartRoomDevice smartRoom = OasSmartRoomUtils.getDevice(this);
				BOasSmartRoomHeatArea[] heatAreas = 
					smartRoom.getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
				for (BOasSmartRoomHeatArea heatArea:heatAreas) {
					if (heatArea.getHeatAreaNumber() == heatAreaId) {
						  heatArea.setVirtual(virtual);
						  heatArea.setIoDeviceType(ioType);
					}
				}
		    }
		}
	 	/**
		 * This returns the number (nr) of the IODevice.
		 */
		public int getIODeviceNr () {
			 // Slots are looked up by name because createSlots adds them dynamically; a missing
			 // slot or null status yields 0.
			 Property prop = this.getProperty("nr");
		      if (prop != null) {
		          BStatusNumeric bstatus = (BStatusNumeric)this.get(prop);
		          if (!bstatus.getStatus().isNull()) {
			             return (int)bstatus.getValue();
				  }
		      }
		    return 0;
		}
	 	/**
		 * This returns the type of the IODevice
		 */
		public int getIODeviceType () {
			// -1 marks an absent or null type, distinct from any enum ordinal.
			Property prop = this.getProperty("iODeviceType");
			if (prop != null) {
				BStatusEnum bstatus = (BStatusEnum)this.get(prop);
			      if (!bstatus.getStatus().isNull())
			      {
			         return bstatus.getEnum().getOrdinal();
			      }
			  }
			return -1;
		}
	
	 
		/**
		 * This returns the heat area number
		 */
		public int getHeatAreaNumber () {
			// Returns 0 for a missing slot or null status, which the callers treat as no area
			// assigned.
			Property prop = this.getProperty("heatingAreaNumber");
			if (prop != null) {
				BStatusNumeric heatingAreaNumber = (BStatusNumeric)this.get(prop);
			      if (!heatingAreaNumber.getStatus().isNull())
			      {
			         return (int)heatingAreaNumber.getValue();
			      }
			  }
			return 0;
		}
		
		/**
		 * This method creates the slots of this IODevice from the xml property.
		 */
		public void createSlots(OasXmlProperty xmlProperty, List<OasXmlEnum> oasEnumList) {
			// Name, level and tag of the XML property become this component's own identity before
			// any child slot is added.
			String slotName = xmlProperty.getName();
			String level = xmlProperty.getLvl();
			String tag = xmlProperty.getTag();
		
			// Add the properties to the OasSmartRoomProperty.
			setPropName(slotName);
			setLvl(level);
			setTag(tag);
			
			// First look for attributes.
			if (xmlProperty.hasAttributes()) {
				OasXmlAttribute xmlAttr;
				for (Iterator iter = xmlProperty.getAttributes().iterator();iter.hasNext();) {
					xmlAttr = (OasXmlAttribute)iter.next();
					String attrName = xmlAttr.getName();
		
					// Add a slot for each attribute.
					BFacets facets = BFacets.make("isSmartRoomAttribute" , true);
					// Attributes become slots with flags 0, marked by the isSmartRoomAttribute
					// facet so they can be told apart from property slots.
					OasSmartRoomUtils.addTargetSlot(attrName,
								  xmlAttr.getAttributeValue(),
								  0,
								  facets,
								  this);
				}
			}
		
			// Then look for properties.
			if (xmlProperty.hasChildren()) {
				OasXmlObject xmlProp;
				for (Iterator iter = xmlProperty.getChildren().iterator();iter.hasNext();) {
					xmlProp = (OasXmlObject)iter.next();
		
					// Only OasXmlProperty children become slots and other child objects are
					// skipped; each value is resolved against oasEnumList.
					if (xmlProp instanceof OasXmlProperty) {
						OasXmlProperty childProp = (OasXmlProperty)xmlProp;
						OasSmartRoomUtils.addTargetSlot(childProp.getName(),
									  childProp.getPropertyValue(oasEnumList),
									  childProp.getPropertyFlags(),
									  childProp.getPropertyFacets(),
									  this);
					}
				}
			}
		}
		/**
		 * Last positive heat area number seen, 0 meaning none; it lets changed() reach the
		 * previously linked area after heatingAreaNumber has been reset to 0.
		 */
		private int heatAreaNumberBackup = 0;
	}
