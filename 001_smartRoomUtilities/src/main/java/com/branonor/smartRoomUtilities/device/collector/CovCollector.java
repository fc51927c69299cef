/*
 * Batches change-of-value tag values for one SmartRoom device, grouped by key, and sends them as
 * one XML payload. The run loop waits on waitObject for the device's collect time, or until
 * addCovValue finds the total tag count equal to the buffer limit. It then flushes through
 * sendChanges, which builds the XML, hands the send to a new thread and empties the map. stop ends
 * the loop by clearing collecting and waking the waiter. When both locks are held, covMap is taken
 * before waitObject.
 */
package com.branonor.smartRoomUtilities.device.collector;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomTagValueStruct;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.baja.sys.BString;

public class CovCollector implements Runnable {
  
  public CovCollector() {
  }
  
  /**
   * The device supplies the collect time and buffer limit read on every cycle, and it is the
   * target of each send.
   */
  public CovCollector(BOasSmartRoomDevice device) {
    this.smartRoomDevice = device;
  }
  
  @Override
  public void run() {
    // collecting starts true, so a stop that comes before the thread runs is not undone here
    while (collecting) {
      logger.fine("run while collecting....");
      try {
        if(!collecting) {
          logger.fine(MessageFormat.format("{0} collecting is false",smartRoomDevice.getName()));
          break;
        }
        synchronized (waitObject) {
          // The flag is checked under waitObject, so a notify sent while the loop is busy is not
          // lost. A full buffer skips the wait and is sent below, after waitObject is released:
          // addCovValue takes waitObject while holding covMap, so sending under it would deadlock.
          if(maxSizeReached) {
            logger.fine(MessageFormat.format("{0} run maxSizeReached --> sendBuffer",smartRoomDevice.getName()));
          }
          else {
            logger.fine(MessageFormat.format("{0} run run sleep....{1}",smartRoomDevice.getName(),getCovTime()));
            // Returns early on notifyAll from addCovValue or stop, and a timeout falls through to
            // the same send check; a collect time of 0 waits until notified.
            waitObject.wait(getCovTime());
          }
        }
        
        // after sleeping send data
        if(covMap.size() > 0) {
          logger.fine(MessageFormat.format("{0} run after sleeping ready to sendBuffer",smartRoomDevice.getName()));
          sendChanges();
        }
        
      } catch (Exception e) {
        logger.warning(MessageFormat.format("{0}  running cov collector Exception {1}",smartRoomDevice.getName(), e.getMessage()));
        // An exception, including InterruptedException from wait, skips the send and restarts the
        // loop at the collecting check.
        continue;
      }
      logger.fine(MessageFormat.format("{0} cov collector  next cycle!!",smartRoomDevice.getName())); 
    } // end while loop
    
    logger.fine(MessageFormat.format("{0} cov collector  exit run!!",smartRoomDevice.getName())); 
  }
  
  
  /**
   * Clears the flag before notifying, so the woken loop finds collecting false at its top and
   * exits.
   */
  public void stop() {
    collecting = false;
    synchronized (waitObject) {
      waitObject.notifyAll();
    }
    
  }
  
  private long getCovTime() {
    return smartRoomDevice.getCovCollectorConfig().getCovCollectTime().getMillis();
  }
  
  /**
   * Holds covMap while building the XML and clearing the map, so addCovValue calls wait meanwhile;
   * the network send runs on its own thread outside that lock.
   */
  public void sendChanges() {
    synchronized (covMap) {
      logger.fine(smartRoomDevice.getName() + " CovCollector.sendChanges synchronized block");
      try {
        String dataToSend = OasXmlDomWriter.createXmlDom(smartRoomDevice, covMap);
        
        logger.info(" CovCollector.sendChanges dataToSend " + dataToSend);
        
        if(dataToSend != null) {
          Thread sendThread = new Thread(() -> {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e1) {
              logger.fine("Interrupted!" + e1);
              // Restore interrupted state...
              Thread.currentThread().interrupt();
            }
            OasSmartRoomUtils.sendChangedData(smartRoomDevice, BString.make(dataToSend));
          });
          sendThread.start();
        }
        // Skipped if createXmlDom throws, which leaves the values and maxSizeReached set, so the
        // loop retries at once without waiting.
        covMap.clear();
        maxSizeReached = false;
        
      } 
      catch (Exception e) {
        logger.warning(smartRoomDevice.getName() + " CovCollector.sendChanges exception " + e.getMessage());
      }
    }
  }
  
  /**
   * A repeated tag under a key overwrites its value in place; adding A, B, then A again leaves two
   * entries, with A holding its newest value.
   */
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
      // Equality means the notify fires once, when the count first reaches the limit: with the
      // config default of 10, at the tenth distinct tag; overwrites do not raise the count.
      if(getCovHashmapSize() == getMaxBufferLength() ) {
        logger.fine(" addCovMetric max metric length is reached!!!! ");
        synchronized(waitObject) {
          maxSizeReached = true;
          logger.fine(MessageFormat.format("[Covcollector.addCovValue] {0} addCovMetric notify all.... ",smartRoomDevice.getName()));
          waitObject.notifyAll();
        }
        
      }
    } // end synchronized 
    
  }
  
  private int getMaxBufferLength() {
    return smartRoomDevice.getCovCollectorConfig().getMaxBufferLength();
  }
  
  // Counts all tag values over all keys
  private int getCovHashmapSize() {
    int size = 0;
    for (Map.Entry<String,List<BOasSmartRoomTagValueStruct>> entry :
      covMap.entrySet()) {
        size = size + entry.getValue().size();
    }
    logger.fine(MessageFormat.format("[Covcollector.getCovHashmapSize] {0} size {1}", smartRoomDevice.getName(),size));
    return size;
  }
  
  // Device variables
  private BOasSmartRoomDevice smartRoomDevice = null;
  /**
   * Monitor for the run loop's timed wait; addCovValue and stop notify it.
   */
  private Object waitObject = new Object();
  /**
   * Nothing sets this back to true, so a stopped collector ends for good.
   */
  private boolean collecting = true;
  private boolean maxSizeReached = false;
  private HashMap<String, List<BOasSmartRoomTagValueStruct>> covMap = new HashMap<String, List<BOasSmartRoomTagValueStruct>>();
  
  private static final Logger logger = Logger.getLogger("oasSmartRoomUtilities.device");
}
