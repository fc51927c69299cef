/*
 * Checks a smart room network in a started station. It covers the default ping frequency applied
 * once, the demo mode fault cause without a licence, and how devices are found by target address
 * and set the network status. Each test adds the network to the drivers itself, and stop() shuts
 * the station down afterwards.
 */
package com.branonor.smartRoomUtilities.network;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;

import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Station;

class BOasSmartRoomNetworkTest
{
  Station station = new Station();
  BOasSmartRoomNetwork network = new BOasSmartRoomNetwork();

  @AfterEach
  void stop() { station.stop(); }

  @Test
  void firstStartSetsThePingFrequencyToOneMinuteOnce()
  {
    station.getDrivers().add("network", network);
    station.start();
    assertEquals(BRelTime.makeMinutes(1), network.getMonitor().getPingFrequency());
    // setDefaultPingFrequencyDone records that the one-minute default was applied, so after the
    // restart the five minutes set here are kept.
    assertEquals(BBoolean.TRUE, network.get("setDefaultPingFrequencyDone"));

    network.getMonitor().setPingFrequency(BRelTime.makeMinutes(5));
    station.stop();
    station.start();
    assertEquals(BRelTime.makeMinutes(5), network.getMonitor().getPingFrequency());
  }

  @Test
  void withoutALicenceTheNetworkRunsInDemoModeAndEnablingChecksAgain()
  {
    station.getDrivers().add("network", network);
    station.start();
    String demo = "Demo mode: no licence for the smart room utilities, the network stops after one hour";
    assertEquals(demo, network.getFaultCause());
    // Clearing the fault cause and then toggling enabled shows that enabling sets the demo message
    // again while the network keeps running.
    network.setFaultCause("");
    network.setEnabled(false);
    network.setEnabled(true);
    assertEquals(demo, network.getFaultCause());
    assertTrue(network.isRunning());
  }

  @Test
  void devicesAreFoundByAddressAndANewDeviceSetsTheNetworkStatus()
  {
    station.getDrivers().add("network", network);
    station.start();
    BOasSmartRoomDevice device = new BOasSmartRoomDevice();
    // A target address with a port sets the network status to fault. A second device with a bare
    // address brings it back to ok.
    device.setTargetAddress("10.0.0.1:80");
    network.add("faulty", device);
    assertEquals(BStatus.fault, network.getStatus());
    device = new BOasSmartRoomDevice();
    device.setTargetAddress("10.0.0.1");
    network.add("device", device);
    assertEquals(BStatus.ok, network.getStatus());

    // Lookup matches the exact target address. An empty address isn't reported as available, even
    // though a device's address is now empty.
    assertTrue(network.isSyBusDeviceAvailable("10.0.0.1"));
    assertFalse(network.isSyBusDeviceAvailable("10.0.0.2"));
    device.setTargetAddress("");
    assertFalse(network.isSyBusDeviceAvailable(""));
  }
}
