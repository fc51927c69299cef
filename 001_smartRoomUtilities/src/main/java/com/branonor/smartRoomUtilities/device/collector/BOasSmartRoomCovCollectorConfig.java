package com.branonor.smartRoomUtilities.device.collector;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomTagValueStruct;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Per-device settings for batching COV updates. The flush timer runs on this component;
 * maxBufferLength is read by CovCollector, not here.
 */
@NiagaraType
@NiagaraProperties({
  /*+ Toggles whether or not we collect incoming COV's in a queue, and send them out as one large packet. +*/
  @NiagaraProperty(
    name = "useCovCollector",
    type = "boolean",
    defaultValue = "false"
  ),
  /*+ The frequency in which the COV queue is sent out in one large packet. +*/
  @NiagaraProperty(
    name = "covCollectTime",
    type = "BRelTime",
    defaultValue = "BRelTime.makeMinutes(2)",
    facets = @Facet("BFacets.make(BFacets.MIN, BRelTime.make(0), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)")
  ),
  /*+ The maximum cov queue size before it is automatically sent. +*/
  @NiagaraProperty(
    name = "maxBufferLength",
    type = "int",
    defaultValue = "10"
  )
})
@NiagaraAction(
  name = "collectCov",
  flags = Flags.HIDDEN|Flags.ASYNC
)
public class BOasSmartRoomCovCollectorConfig extends BComponent {
  /*+ 
   Toggles whether or not we collect incoming COV's in a queue, and send them out as one large packet. Is initialized false.
   +*/
  /*@ BOasSmartRoomCovCollectorConfig.useCovCollector @*/
  public static final Property useCovCollector = newProperty(0, false, null);
  
  //region /*+ useCovCollector +*/
  /**
   * Toggles whether or not we collect incoming COV's in a queue, and send them out as one large packet.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#useCovCollector BOasSmartRoomCovCollectorConfig.useCovCollector
   */
  public boolean getUseCovCollector() { return getBoolean(useCovCollector); }
  
  /**
   * Toggles whether or not we collect incoming COV's in a queue, and send them out as one large packet.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#useCovCollector BOasSmartRoomCovCollectorConfig.useCovCollector
   */
  public void setUseCovCollector(boolean v) { setBoolean(useCovCollector, v, null); }
  
  //endregion /*+ useCovCollector +*/
  
  /*+ The frequency in which the COV queue is sent out in one large packet. +*/
  /*@ BOasSmartRoomCovCollectorConfig.covCollectTime @*/
  public static final Property covCollectTime = newProperty(0, BRelTime.makeMinutes(2), BFacets.make(BFacets.MIN, BRelTime.make(0), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE));
  
  //region /*+ covCollectTime +*/
  /**
   * The frequency in which the COV queue is sent out in one large packet.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#covCollectTime BOasSmartRoomCovCollectorConfig.covCollectTime
   */
  public BRelTime getCovCollectTime() { return (BRelTime)get(covCollectTime); }
  
  /**
   * The frequency in which the COV queue is sent out in one large packet.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#covCollectTime BOasSmartRoomCovCollectorConfig.covCollectTime
   */
  public void setCovCollectTime(BRelTime v) { set(covCollectTime, v, null); }
  
  //endregion /*+ covCollectTime +*/
  
  /*+ The maximum cov queue size before it is automatically sent. +*/
  /*@ BOasSmartRoomCovCollectorConfig.maxBufferLength @*/
  public static final Property maxBufferLength = newProperty(0, 10, null);
  
  //region /*+ maxBufferLength +*/
  /**
   * The maximum cov queue size before it is automatically sent.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#maxBufferLength BOasSmartRoomCovCollectorConfig.maxBufferLength
   */
  public int getMaxBufferLength() { return getInt(maxBufferLength); }
  
  /**
   * The maximum cov queue size before it is automatically sent.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#maxBufferLength BOasSmartRoomCovCollectorConfig.maxBufferLength
   */
  public void setMaxBufferLength(int v) { setInt(maxBufferLength, v, null); }
  
  //endregion /*+ maxBufferLength +*/
  
  /*+ 
   Action that sends out the collected COV values. It is hidden in the UI and is scheduled periodically
   while useCovCollector is true.
   +*/
  /*@ BOasSmartRoomCovCollectorConfig.collectCov() @*/
  public static final Action collectCov = newAction(Flags.HIDDEN|Flags.ASYNC, null);
  
  //region /*+ collectCov() +*/
  /**
   * Action that sends out the collected COV values. It is hidden in the UI and is scheduled periodically
   * while useCovCollector is true.
   *
   * @see com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig#collectCov BOasSmartRoomCovCollectorConfig.collectCov
   */
  public void collectCov() { invoke(collectCov, null, null); }
  
  //endregion /*+ collectCov() +*/
  
  //region Type
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasSmartRoomCovCollectorConfig.class);
  //endregion Type
  
  // Device variables
  private BOasSmartRoomDevice smartRoomDevice = null;
  
  // Only a SmartRoom device may be the parent, which makes the casts of getParent in started and
  // changed hold.
  public boolean isParentLegal(BComponent parent) {
    return (parent instanceof BOasSmartRoomDevice);
  }
  
  @Override
  public void started() throws Exception {
    super.started();
    // Cache the parent device before scheduling, because doCollectCov reads it when the first tick
    // fires.
    smartRoomDevice = (BOasSmartRoomDevice) getParent();
    startCovCollection();
  }
  
  @Override
  public void atSteadyState() throws Exception {
    super.atSteadyState();
    // Scheduling again here is harmless: startCovCollection cancels any existing ticket, so at
    // most one periodic ticket is alive.
    startCovCollection();
  }
  
  // The periodic ticket ends with the component; started schedules it again.
  @Override
  public void stopped() throws Exception {
    super.stopped();
    stopCovCollection();
  }
  
  @Override
  public void changed(Property property, Context context) {
    // Ignore property changes during load or before start, so no timer is scheduled on a component
    // that is not running.
    if(!this.isRunning()) return;
    
    // Read the parent again on every change, since the component may have been moved.
    smartRoomDevice = (BOasSmartRoomDevice)getParent();
    
    // Do nothing if the device is missing, disabled, down or in fault
    if(smartRoomDevice == null || !smartRoomDevice.getEnabled() || smartRoomDevice.isDisabled() || smartRoomDevice.isDown() || smartRoomDevice.isFault()) return;
    
    // Only the toggle starts or stops the timer. A change to covCollectTime does not reschedule;
    // the new period is used the next time collection starts.
    if(property.equals(useCovCollector)) {
      if(getUseCovCollector()) startCovCollection();
      else stopCovCollection();
    }
    
    // The early returns above skip super.changed, so a change made while the device is down or
    // disabled is not passed on.
    super.changed(property, context);
  }
  
  // Cancel before rescheduling; otherwise a second periodic ticket would send every batch twice.
  private void startCovCollection() {
    if(getUseCovCollector()) {
      if(collectingCovTicket != null) collectingCovTicket.cancel();
      collectingCovTicket = Clock.schedulePeriodically(this, getCovCollectTime(), collectCov, null);
    }
  }
  
  private void stopCovCollection() {
    if(collectingCovTicket != null) {
      collectingCovTicket.cancel();
      collectingCovTicket = null;
    }
  }
  
  // Runs on each timer tick. It takes a mutex shared through the network, so flushes from
  // different devices on that network never overlap.
  public void doCollectCov() {
    synchronized (((BOasSmartRoomNetwork)smartRoomDevice.getNetwork()).getMutexCovCollector()) {
      logger.info(smartRoomDevice.getDisplayName(null) + ".doCollectCov");
      sendChanges();
    }
  }
  
  // The map is emptied when its values are put into the XML, so values added during the send wait
  // for the next flush. When sendChangedData returns an empty string, the sent values that no newer
  // value has replaced are put back, so the next flush retries them.
  public void sendChanges() {
    synchronized (covMap) {
      logger.fine(smartRoomDevice.getDisplayName(null) + " CovCollector.sendChanges synchronized block");
      try {
        String dataToSend = OasXmlDomWriter.createXmlDom(smartRoomDevice, covMap);
        
        logger.info(" CovCollector.sendChanges dataToSend " + dataToSend);
        
        if(dataToSend != null) {
          // The HTTP-style send runs off the lock, so the caller and addCovValue are not blocked
          // while it waits.
          HashMap<String, List<BOasSmartRoomTagValueStruct>> sentMap = new HashMap<>(covMap);
          covMap.clear();
          Thread sendThread = new Thread(() -> {
            
            try {
              Thread.sleep(10);
            } catch (InterruptedException e1) {
              logger.fine("Interrupted!" + e1);
              // Restore interrupted state...
              Thread.currentThread().interrupt();
            }
            
            if(OasSmartRoomUtils.sendChangedData(smartRoomDevice, BString.make(dataToSend)).equals("")) {
              synchronized (covMap) {
                sentMap.forEach((key, list) -> list.stream().filter(sent -> covMap.getOrDefault(key, new ArrayList<>()).stream().noneMatch(item -> item.getTag().equals(sent.getTag())))
                  .forEach(sent -> addCovValue(key, sent.getTag(), sent.getValue())));
              }
            }
        
          });
          sendThread.start();
        }
        
      } 
      catch (Exception e) {
        // A failure while building the XML is only logged; the queued values stay for the next
        // flush.
        logger.warning(smartRoomDevice.getDisplayName(null) + " CovCollector.sendChanges exception " + e.getMessage());
      }
    }
  }
  
  // Values are merged by key and then by tag, so a repeated tag overwrites its older value and the
  // batch holds only the latest one per tag.
  public void addCovValue(String key, String tag, String value) {
    synchronized (covMap) {
      List<BOasSmartRoomTagValueStruct> list = covMap.getOrDefault(key, new ArrayList<>());
      
      BOasSmartRoomTagValueStruct existingStruct = list.stream().filter(item -> item.getTag().equals(tag)).findAny().orElse(null);
      
      if(existingStruct != null) {
        existingStruct.setValue(value);
      }
      else {
        BOasSmartRoomTagValueStruct struct = new BOasSmartRoomTagValueStruct(tag, value);
        list.add(struct);
      }
      covMap.put(key, list);
      
    }
  }
  
  // Device data
  private HashMap<String, List<BOasSmartRoomTagValueStruct>> covMap = new HashMap<String, List<BOasSmartRoomTagValueStruct>>();
  private Clock.Ticket collectingCovTicket = null;
  
  // Logger
  private static final Logger logger = Logger.getLogger("oasSmartRoomUtilities.device");
}
