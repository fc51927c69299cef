/*
 * Before each test, starts a BaseStation server on the subclass's address and a station whose
 * driver network holds one device aimed at it, and after each test stops both. The server starts
 * before the station and stops after it, so the station runs only while the server is up unless a
 * test stops it.
 */
package com.branonor.smartRoomUtilities;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;

import javax.baja.driver.util.BPollFrequency;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.BaseStation;
import standin.Station;

/** A running station with a network and one device aimed at a base station stand-in on the test's own loopback address. */
public abstract class BaseStationFixture
{
  protected BaseStationFixture(String address)
  {
    this.address = address;
    // One server serves the whole test, so tests can stop and restart it.
    this.base = new BaseStation(address, 8);
  }

  @BeforeEach
  protected void startStations() throws Exception
  {
    base.start();
    BOasSmartRoomNetwork network = new BOasSmartRoomNetwork();
    station.getDrivers().add("network", network);
    network.add("device", device);
    device.setTargetAddress(address);
    device.setPollFrequency(BPollFrequency.slow);
    station.start();
  }

  @AfterEach
  protected void stopStations()
  {
    station.stop();
    base.stop();
  }

  protected final String address;
  protected final BaseStation base;
  /**
   * JUnit Jupiter makes a new instance per test by default, so each test gets a fresh station and
   * device.
   */
  protected final Station station = new Station();
  protected final BOasSmartRoomDevice device = new BOasSmartRoomDevice();
}
