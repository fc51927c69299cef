// Stand-in for the host: a network with a poll scheduler.
package com.tridium.basicdriver;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Property;

import com.tridium.basicdriver.comm.Comm;
import com.tridium.basicdriver.util.BBasicPollScheduler;

public abstract class BBasicNetwork extends BDeviceNetwork
{
  public static final Property pollScheduler = newProperty(0, new BBasicPollScheduler(), null);

  public BBasicPollScheduler getPollScheduler() { return (BBasicPollScheduler) get(pollScheduler); }

  protected Comm makeComm() { return null; }
}
