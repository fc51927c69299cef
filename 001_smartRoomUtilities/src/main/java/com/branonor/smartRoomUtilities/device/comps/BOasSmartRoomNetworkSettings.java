package com.branonor.smartRoomUtilities.device.comps;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomNotification;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;
import com.tridium.util.ContextThread;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOasSmartRoomNetworkSettings.
 *
 */
@NiagaraType
@NiagaraActions(

	      {
	    	 
	         // The flags must match the newAction calls below. submitChanges is also hidden.
	         @NiagaraAction
	         (
	            name = "submit",
	            flags = Flags.ASYNC
	         ),
	         @NiagaraAction
	         (
	            name = "cancel",
	            flags = Flags.ASYNC
	         ),
	         @NiagaraAction
	         (
	            name = "submitChanges",
	            flags = Flags.HIDDEN|Flags.ASYNC
	         )
	         
	         
	      }
	)
	
public class BOasSmartRoomNetworkSettings
  extends BOasSmartRoomProperty
{

////////////////////////////////////////////////////////////////
// Action "submit"
////////////////////////////////////////////////////////////////

	  /** Slot for the {@code submit} action.
	   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings#submit() */
	  public static final Action submit = newAction(Flags.ASYNC, null);
	
	  /**
	   * Invoke the {@code submit} action.
	   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings#submit */
	  public void submit() { invoke(submit, null, null); }

////////////////////////////////////////////////////////////////
// Action "cancel"
////////////////////////////////////////////////////////////////

	  /** Slot for the {@code cancel} action.
	   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings#cancel() */
	  public static final Action cancel = newAction(Flags.ASYNC, null);
	
	  /**
	   * Invoke the {@code cancel} action.
	   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings#cancel */
	  public void cancel() { invoke(cancel, null, null); }

	////////////////////////////////////////////////////////////////
	// Action "submit changes"
	////////////////////////////////////////////////////////////////
	
		  /** 
		   * Slot for the {@code submitChanges} action.
		   * This action is hidden.
		   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings#submitChanges */
		  public static final Action submitChanges = newAction(Flags.HIDDEN|Flags.ASYNC, null);
		
		  /**
		   * Invoke the {@code submitChanges} action.
		   * Sends the network changes to the device.
		   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings#submitChanges */
		  public void submitChanges() { invoke(submitChanges, null, null); }
		

  

	  public Type getType() { return TYPE; }
	  /** The type for this object. */
	  public static final Type TYPE = Sys.loadType(BOasSmartRoomNetworkSettings.class);
	
	/**
	 * Override changed() to handle all database changes.
	 */
	  public void changed(Property property, Context context)
	  {
		// Changes are ignored only when the component is not running and the station is not yet at
		// steady state.
		if (!this.isRunning()&&!Sys.atSteadyState()) {
			return;
		}
		
	    // Each valid value read from the device (Context.decoding) is saved as an "old" value, which doCancel later restores.
	    // Values with an invalid status are not saved, so cancel keeps the previous one.
	    if (property.getName().equals("dhcp")) {
	    	  BStatusBoolean dhcp = (BStatusBoolean)this.get(property);
		      if (dhcp.getStatus().isValid()) {
		    	  if (context == Context.decoding) this.oldDhcp = dhcp.getValue();
			      // Hides the static address fields when dhcp is true and shows them when it is
			      // false.
			      this.showProperties(!dhcp.getValue());
		      }
	    } else if (property.getName().equals("dns")) {
	    	  BStatusString dns = (BStatusString)this.get(property);
		      if (dns.getStatus().isValid() && context == Context.decoding) {
		    	  this.oldDns = dns.getValue();
		      }
	    } else if (property.getName().equals("gateway")) {
	    	  BStatusString gateway = (BStatusString)this.get(property);
		      if (gateway.getStatus().isValid() && context == Context.decoding) {
		    	  this.oldGateway = gateway.getValue();
		      }
	    } else if (property.getName().equals("setIpAddress")) {
	    	  BStatusString ipAddress = (BStatusString)this.get(property);
		      if (ipAddress.getStatus().isValid() && context == Context.decoding) {
		    	  this.oldIpAddress = ipAddress.getValue();
		      }
	    } else if (property.getName().equals("setSubnetMask")) {
	    	  BStatusString subnetMask = (BStatusString)this.get(property);
		      if (subnetMask.getStatus().isValid() && context == Context.decoding) {
		    	  this.oldSubnetMask = subnetMask.getValue();
		      }
	    }
	    // The base changed() returns at once for network settings and their children, so edits here never
	    // trigger the generic send.
	    super.changed(property, context);
	  }
	
	  /**
	   * This method displays the gateway, subnetMask dns and ip-address properties
	   * depending of what the dhcp property is.
	   * @param show true to show the properties, false to hide them
	   */

		private void showProperties (boolean show)
		{
			if (show) {
				this.setFlags(this.getSlot("dns"), this.getFlags(this.getSlot("dns"))&(~Flags.HIDDEN));
				this.setFlags(this.getSlot("gateway"), this.getFlags(this.getSlot("gateway"))&(~Flags.HIDDEN));
				this.setFlags(this.getSlot("setSubnetMask"), this.getFlags(this.getSlot("setSubnetMask"))&(~Flags.HIDDEN));
				this.setFlags(this.getSlot("setIpAddress"), this.getFlags(this.getSlot("setIpAddress"))&(~Flags.HIDDEN));
			} else {
				this.setFlags(this.getSlot("dns"), this.getFlags(this.getSlot("dns"))|Flags.HIDDEN);
				this.setFlags(this.getSlot("gateway"), this.getFlags(this.getSlot("gateway"))|Flags.HIDDEN);
				this.setFlags(this.getSlot("setSubnetMask"), this.getFlags(this.getSlot("setSubnetMask"))|Flags.HIDDEN);
				this.setFlags(this.getSlot("setIpAddress"), this.getFlags(this.getSlot("setIpAddress"))|Flags.HIDDEN);
			}
		}
		
		/**
		 * This method raises a notification that network changes were submitted.
		 */
		public void doSubmit () {
			this.sendNetworkSettingsNotification();
		}
		
		// Any failure is only logged at FINE, so a failed notification never reaches the caller of
		// submit.
		private void sendNetworkSettingsNotification () {
			try {
				String slotPathOrd = this.getSlotPathOrd().toString();
				if (log.isLoggable(Level.FINE)) {
					log.fine(this.getName()+".doSubmit slotPathOrd = "+slotPathOrd);
				}
	        	BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
	        	notify.add("strNotifyType", 
	        			   BString.make("networkChangesNotif"));
	        	notify.add("strNotifyContent", 
	        			   BString.make(BOasSmartRoomNotification.networkChangesSubmit));
	        	notify.add("slotPathOrd", 
	        			   BString.make(slotPathOrd));
	        	// The argument is true when the calling thread is not a ContextThread.
	        	notify.raise(!(Thread.currentThread() instanceof ContextThread));
			}catch (Exception e) {
				if (log.isLoggable(Level.FINE)) {
					log.fine(this.getName()+".doSubmit Not possible to raise a notification: "+e.getMessage());
				}
			}
		}
		
		/**
		 * This method resets values to its original value.
		 */
		public void doCancel () {
			  BStatusBoolean dhcp = (BStatusBoolean)this.get("dhcp");
			  dhcp.setValue(this.oldDhcp);
			
			  BStatusString dns = (BStatusString)this.get("dns");
			  dns.setValue(this.oldDns);
			
			  BStatusString gateway = (BStatusString)this.get("gateway");
			  gateway.setValue(this.oldGateway);
			
			  BStatusString setIpAddress = (BStatusString)this.get("setIpAddress");
			  setIpAddress.setValue(this.oldIpAddress);
			
			  BStatusString setSubnetMask = (BStatusString)this.get("setSubnetMask");
			  setSubnetMask.setValue(this.oldSubnetMask);
		}
	
	  
		/**
		 * This method sends the network settings as XML to the device.
		 */
	    public void doSubmitChanges ()
	    {
	 	   BOasSmartRoomDevice smartRoom = OasSmartRoomUtils.getDevice (this);
	 	   
	 	   final BStatusBoolean dhcp = (BStatusBoolean)this.get("dhcp");
	 	   final String dataToSend = OasXmlDomWriter.createNetworkXmlDom (this,dhcp.getValue());
	 	   
	       // Logs the full payload at INFO, including any null result.
	       log.info("BOasSmartroomNetworkSettings.submitchanges dataToSend"+dataToSend);
	 	   if (dataToSend != null) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {Thread.sleep(10);} catch (InterruptedException e) {
							log.warning("[OasSmartRoomNetworkSettings.submitChanges]] interrupted!");
							Thread.currentThread().interrupt(); 
						}
						OasSmartRoomUtils.sendNetworkChanges (smartRoom, 
								 				BString.make(dataToSend));
					}
				});
				thread.start();
	 	   }
	    }
	    
	    
		private static final Logger  log = Logger.getLogger("oasSmartRoomUtilities.property");
		private boolean oldDhcp = false;
		private String oldIpAddress = "";
		private String oldSubnetMask = "";
		private String oldGateway = "";
		private String oldDns = "";
}
