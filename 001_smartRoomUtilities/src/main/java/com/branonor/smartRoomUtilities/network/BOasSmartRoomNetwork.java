package com.branonor.smartRoomUtilities.network;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.BOasSmartRoomDeviceFolder;
import com.tridium.basicdriver.BBasicNetwork;
import com.tridium.basicdriver.comm.Comm;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.BDevice;
import javax.baja.license.Feature;
import javax.baja.license.LicenseException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BOasSmartRoomNetwork defines the SmartRoom subnet.
 * It contains devices of type BOasSmartRoomDevice.
 *
 */
@NiagaraType
@NiagaraAction(
  name = "demoTimeExpired",
  flags = 20
)
public class BOasSmartRoomNetwork extends BBasicNetwork
{
  public void demoTimeExpired()
  {
    invoke(demoTimeExpired, null, null);
  }

  public static final Action demoTimeExpired = newAction(20, null);

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOasSmartRoomNetwork.class);
  public static final String PROPERTY_SET_DEFAULT_PING_FREQUENCY_DONE = "setDefaultPingFrequencyDone";
  public static final int DEFAULT_PING_FREQUENCY_MIN = 1;
  public static final int DEFAULT_NIAGARA_PING_FREQUENCY_MIN = 5;

  private final static String VENDOR_OAS = "OAS Open AutomationSystems GmbH";
  private final static String VENDOR_PS = "ProSystems";
  private final static String FEATURE = "oasSmartRoomUtilities";

  /**
   * Each network must have an associated deviceFolder which is
   * returned by getDeviceFolderType().
   *
   * @return BOasSmartRoomDeviceFolder.TYPE
   */
  public Type getDeviceFolderType()
  {
    return BOasSmartRoomDeviceFolder.TYPE;
  }

  /**
   * Each network encapsulates devices of a certain type.
   *
   * @return type of the device we want to encapsulate
   */
  public Type getDeviceType()
  {
    return BOasSmartRoomDevice.TYPE;
  }

  @Override
  public void started() throws Exception
  {
    // Runs once per network: the hidden flag records that the ping default was applied, so a later
    // user change to the ping frequency is kept.
    try
    {
      //Set default ping frequency to 1 minute, if it still has the Niagara default of 5 minutes
      //This is done once, the first time the subnet is started
      BValue prop = get(PROPERTY_SET_DEFAULT_PING_FREQUENCY_DONE);
      if (prop == null)
      {
        // The flag is created on first start as false, so the ping check below runs exactly once.
        add(PROPERTY_SET_DEFAULT_PING_FREQUENCY_DONE, BBoolean.make(false), Flags.HIDDEN);
        prop = get(PROPERTY_SET_DEFAULT_PING_FREQUENCY_DONE);
      }

      boolean setDefaultPingFrequencyDone = ((BBoolean) prop).getBoolean();
      if (!setDefaultPingFrequencyDone)
      {
        BRelTime pf = getMonitor().getPingFrequency();
        // Only the stock five-minute value is replaced; any other value counts as a deliberate
        // setting.
        if (pf.equals(BRelTime.makeMinutes(DEFAULT_NIAGARA_PING_FREQUENCY_MIN)))
          getMonitor().setPingFrequency(BRelTime.makeMinutes(DEFAULT_PING_FREQUENCY_MIN));
        // else -> leave the actual value

        set(PROPERTY_SET_DEFAULT_PING_FREQUENCY_DONE, BBoolean.make(true));
      }
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, "Unable to set default ping frequency\n" + e);
    }

    // A failure while adjusting the ping frequency is logged and never stops the network from
    // starting.
    super.started();

    // During station boot the license is checked later, in atSteadyState.
    if (Sys.isStationStarted())
    {
      checkSRULicense();
    }
  }

  @Override
  protected Comm makeComm()
  {
    // No Comm is created; device data is fetched over HTTP instead.
    return null;
  }


  @Override
  public void atSteadyState() throws Exception
  {
    super.atSteadyState();

    checkSRULicense();
  }

  @Override
  public void changed(Property prop, Context context)
  {
    super.changed(prop, context);

    // Property changes during station boot are ignored, which keeps license checks out of startup.
    if (!Sys.isStationStarted())
    {
      return;
    }

    if (prop == enabled)
    {
      if (getEnabled())
      {
        checkSRULicense();
      }
    }
  }

  /**
   * Checks if a subnet device is available
   */
  public boolean isSyBusDeviceAvailable(String deviceAddress)
  {
    // An empty address never matches, even if a device has an empty target address.
    if (deviceAddress.equals(""))
    {
      return false;
    }

    BDevice[] devices = getDevices();

    for (BDevice device : devices)
    {
      if (device instanceof BOasSmartRoomDevice)
      {
        BOasSmartRoomDevice syBusDevice = (BOasSmartRoomDevice) device;
        if (syBusDevice.getTargetAddress().equals(deviceAddress))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Invoked when a child is added; for an added device the network status
   * is set from the validity of its target address.
   *
   * @throws LocalizableRuntimeException
   */
  @Override
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context context)
    throws LocalizableRuntimeException
  {
    // While the network is not running, adding a device leaves the network status unchanged.
    if (!this.isRunning())
    {
      return;
    }

    if (value instanceof BOasSmartRoomDevice)
    {
      BOasSmartRoomDevice syBusDevice = (BOasSmartRoomDevice) value;
      if (syBusDevice.isTargetAddressValid())
        this.setStatus(BStatus.ok);
      else
        this.setStatus(BStatus.fault);
    }
  }


  //////////////////////////////////////////////////////////////////////////////////////////
  // Demo mode
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Invoked by #demoTimerTicket when the timer expires
   */
  public void doDemoTimeExpired()
  {
    checkSRULicense();
  }


  /**
   * Requests the smart room utilities feature and, if it is not licensed, sets
   * the fault cause and status of this network.   Also starts
   * the demoTimerTicket if the feature is not licensed.
   *
   * @see #getFeature()
   */
  private void checkSRULicense()
  {
    // The lock object is static, so license checks are serialized across all network instances.
    synchronized (mutexDemoTimer)
    {
      try // get the smart room utilities feature if possible
      {
        Feature feature = getFeature();
        feature.check();
      }
      catch (LicenseException exc)  // not licensed
      {
        // The demo timer is scheduled only once per network; later checks reuse the same ticket,
        // so the demo hour is never restarted.
        if (demoTimerTicket == null)
        {
          demoTimerTicket = Clock.schedule(this, BRelTime.makeSeconds(DEMO_RUNNING_TIME_SECONDS), demoTimeExpired,
            null);
        }
        // Before the hour ends the network keeps running with a demo fault cause; afterwards it is
        // disabled, set to fault and stopped.
        if (demoTimerTicket.isExpired() == false)
        {
          LOG.warning(MessageFormat.format("OAS smart room utilities not licensed: {0}", exc));
          LOG.warning("OAS smart room utilities: demo mode");

          setFaultCause(LEX.getText("License.Demo"));
        }
        else
        {
          LOG.severe(MessageFormat.format("OAS smart room utilities not licensed: {0}", exc));
          LOG.severe("OAS smart room utilities: demo mode expired");
          setEnabled(false);

          setStatus(BStatus.fault);
          setFaultCause(LEX.getText("License.Missing"));
          stop();
        }
        // A successful check leaves the status and fault cause as they are.
        return;
      }
    }
  }


  /**
   * Returns the smart room utilities feature if possible;
   * if the feature of the primary vendor cannot be reached,
   * then the feature of the fallback vendor is returned.
   * Originally thrown exception is rethrown, if both attempts fail.
   *
   * @see #FEATURE
   */
  private Feature getFeature()
  {
    try // first look for the feature of the primary vendor
    {
      // The primary vendor is tried first; the fallback vendor is consulted only if this lookup
      // throws.
      return Sys.getLicenseManager().getFeature(VENDOR_OAS, FEATURE);
    }
    catch (LicenseException excOriginal)
    {
      try     // if not found, then look for the feature of the fallback vendor
      {
        return Sys.getLicenseManager().getFeature(VENDOR_PS, FEATURE);
      }
      catch (LicenseException excFallback)
      {
        // If both lookups fail, the caller sees the primary vendor's exception, not the
        // fallback's.
        throw excOriginal;  // we rethrow the first original exception
      }
    }
  }

  /**
   * These locks belong to each network instance, so devices on different networks do not block
   * each other.
   */
  public Object getMutexPollRequest()  { return mutexPollRequest; }
  public Object getMutexCheckNominalValues()  { return mutexCheckNominalValues; }
  public Object getMutexCovCollector()  { return mutexCovCollector; }


  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  private static final Lexicon LEX = Lexicon.make(BOasSmartRoomNetwork.TYPE.getModule().getModuleName());

  private static final Object mutexDemoTimer = new Object();
  /**
   * 3600 seconds gives one hour of demo operation per ticket.
   */
  private static final int DEMO_RUNNING_TIME_SECONDS = 3600;  // one hour demo mode before expire

  /**
   * Ticket of the demo mode timer.
   *
   * @see #DEMO_RUNNING_TIME_SECONDS
   */
  private Clock.Ticket demoTimerTicket = null;

  private final Object mutexPollRequest = new Object();
  private final Object mutexCheckNominalValues = new Object();
  private final Object mutexCovCollector = new Object();

  public final static Logger LOG = Logger.getLogger("oasSmartRoomUtilities.network");
}
