/*
 * Tests the heat zone, actor and sensor wrappers, each pointed by an ord at a heat area, heat
 * control or IO device of a device polled from 127.0.0.4. Setting an ord links the target's values
 * into the wrapper, and pointing it elsewhere replaces those links. Clearing it removes them, and
 * an ord it can't resolve falls back to BOrd.NULL. An ord saved before the station starts is
 * linked when the station starts, and a restart doesn't duplicate the links.
 */
package com.branonor.smartRoomUtilities.wrapper;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.BaseStationFixture;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusComponent;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The wrappers of heat areas, heat controls and IO devices, against the base station stand-in on 127.0.0.4. */
class BOasSmartRoomWrapperTest extends BaseStationFixture
{
  static final String ADDRESS = "127.0.0.4";

  BOasSmartRoomWrapperTest() { super(ADDRESS); }

  @BeforeEach
  void read() { device.poll(); }

  @Test
  void settingAnOrdLinksTheMirroredValuesAndClearingItRemovesThem()
  {
    BOasSmartRoomHeatZone zone = new BOasSmartRoomHeatZone();
    BOasSmartRoomActor actor = new BOasSmartRoomActor();
    BOasSmartRoomSensor sensor = new BOasSmartRoomSensor();
    station.getRoot().add("zone", zone);
    station.getRoot().add("actor", actor);
    station.getRoot().add("sensor", sensor);
    // The slot path ords come from components already in the running station, so each wrapper can
    // resolve its target at once.
    zone.setHeatAreaOrd(device.getHeatAreaComponent(1).getSlotPathOrd());
    actor.setHeatControlOrd(((BComponent) device.getHeatControls().get("heatControl1")).getSlotPathOrd());
    sensor.setIODeviceOrd(device.getIODeviceComponent(1).getSlotPathOrd());

    // The expected values are those the base station reports for heat area 1, heat control 1 and
    // IO device 1.
    assertEquals("Room 1", zone.getHeatZoneName().getValue());
    assertEquals(21.0, zone.getTargetTemperature().getValue());
    assertEquals(100, actor.getPercent().getValue());
    assertEquals(1001, sensor.getSensorId().getValue());
    ((BOasSmartRoomStatusComponent) device.getHeatAreaComponent(1).get("targetTemperature")).doRead("22.5");
    assertEquals(22.5, zone.getTargetTemperature().getValue());

    zone.setHeatAreaOrd(device.getHeatAreaComponent(3).getSlotPathOrd());
    actor.setHeatControlOrd(((BComponent) device.getHeatControls().get("heatControl3")).getSlotPathOrd());
    sensor.setIODeviceOrd(device.getIODeviceComponent(3).getSlotPathOrd());
    // After moving to number 3, each mirrored slot still has exactly one link, so the old links
    // were replaced rather than added to.
    assertEquals(1, zone.getLinks(BOasSmartRoomHeatZone.heatZoneId).length);
    assertEquals(1, actor.getLinks(BOasSmartRoomActor.percent).length);
    assertEquals(1, sensor.getLinks(BOasSmartRoomSensor.sensorId).length);
    assertEquals("Room 3", zone.getHeatZoneName().getValue());

    // BOrd.NULL removes the links. An ord to heatArea99, which doesn't exist, is not kept and
    // reads back as BOrd.NULL.
    zone.setHeatAreaOrd(BOrd.NULL);
    assertFalse(zone.isLinkTarget(BOasSmartRoomHeatZone.targetTemperature));
    zone.setHeatAreaOrd(BOrd.make("slot:/Drivers/network/device/heatAreas/heatArea99"));
    assertSame(BOrd.NULL, zone.getHeatAreaOrd());
  }

  @Test
  void aSavedOrdIsLinkedAgainAtSteadyStateOnce()
  {
    // The station is stopped first, so the ords are set while the wrappers aren't running. The
    // links must appear only after station.start().
    station.stop();
    BOasSmartRoomHeatZone zone = new BOasSmartRoomHeatZone();
    BOasSmartRoomActor actor = new BOasSmartRoomActor();
    BOasSmartRoomSensor sensor = new BOasSmartRoomSensor();
    zone.setHeatAreaOrd(device.getHeatAreaComponent(2).getSlotPathOrd());
    actor.setHeatControlOrd(((BComponent) device.getHeatControls().get("heatControl2")).getSlotPathOrd());
    sensor.setIODeviceOrd(device.getIODeviceComponent(2).getSlotPathOrd());
    station.getRoot().add("zone", zone);
    station.getRoot().add("actor", actor);
    station.getRoot().add("sensor", sensor);
    station.start();
    assertTrue(zone.isLinkTarget(BOasSmartRoomHeatZone.heatZoneName));
    assertEquals("Room 2", zone.getHeatZoneName().getValue());

    // A second stop and start must leave exactly one link on each mirrored slot.
    station.stop();
    station.start();
    assertEquals(1, zone.getLinks(BOasSmartRoomHeatZone.heatZoneName).length);
    assertEquals(1, actor.getLinks(BOasSmartRoomActor.percent).length);
    assertEquals(1, sensor.getLinks(BOasSmartRoomSensor.sensorId).length);
  }
}
