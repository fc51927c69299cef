/*
 * Tests that a device added under a network in a started station builds its slot tree from the
 * selected template. They also check that choosing the second template grows the device to twelve
 * heat areas, that an attribute survives newCopy, and that device extensions list the wire sheet
 * agent first. JUnit builds a new instance for each test, so every test gets its own station,
 * network and device from the fields, set up by start() and shut down by stop().
 */
package com.branonor.smartRoomUtilities.device;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomGroup;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomIODevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusNumericComponent;
import com.branonor.smartRoomUtilities.extensions.BOasSmartRoomDeviceExt;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.wiresheet.BWireSheet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Station;

class BOasSmartRoomDeviceTest
{
  Station station = new Station();
  BOasSmartRoomDevice device = new BOasSmartRoomDevice();

  @BeforeEach
  void start()
  {
    // The network goes under the drivers and the device under the network before station.start(),
    // so every test sees the device already started.
    BOasSmartRoomNetwork network = new BOasSmartRoomNetwork();
    station.getDrivers().add("network", network);
    network.add("device", device);
    station.start();
  }

  @AfterEach
  void stop() { station.stop(); }

  @Test
  void buildsTheSlotTreeOfTheSelectedTemplate()
  {
    // SmartRoom8 is the default template, and the loop below expects eight heat areas, heat
    // controls and IO devices from it.
    assertEquals("SmartRoom8", device.getSelectedTemplate().getTag());
    for (String name : new String[] { "deviceId", "deviceName", "dateTime" }) assertSmartRoomSlot(device, name);
    // deviceId must be read-only while deviceName stays writable.
    assertTrue(Flags.isReadonly(device, device.getSlot("deviceId")));
    assertFalse(Flags.isReadonly(device, device.getSlot("deviceName")));
    assertTrue(device.get("info") instanceof BOasSmartRoomGroup);
    assertSmartRoomSlot((BComponent) device.get("info"), "hardwareVersion");
    assertTrue(device.get("network") instanceof BOasSmartRoomNetworkSettings);
    assertSmartRoomSlot((BComponent) device.get("network"), "setIpAddress");

    // getChildren with a class counts only heat area children, so other slots under heatAreas
    // don't change the total of eight.
    BOasSmartRoomHeatArea[] heatAreas = device.getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
    assertEquals(8, heatAreas.length);
    for (int nr = 1; nr <= 8; nr++)
    {
      // Heat areas, heat controls and IO devices are numbered from 1. The nr slot is checked
      // through its slot facets for isSmartRoomAttribute, not through the isSmartRoomSlot property
      // facet that assertSmartRoomSlot reads.
      BOasSmartRoomHeatArea heatArea = device.getHeatAreaComponent(nr);
      assertEquals(nr, heatArea.getHeatAreaNumber());
      assertTrue(heatArea.getSlotFacets(heatArea.getSlot("nr")).getb("isSmartRoomAttribute", false));
      for (String name : new String[] { "heatAreaName", "actualTemperature", "targetTemperature", "heatingAreaState",
        "operationMode", "heatingSystem", "targetTemperatureCanBeSetAtTheRoomControlUnit" })
        assertSmartRoomSlot(heatArea, name);
      assertTrue(heatArea.get("targetTemperature") instanceof BOasSmartRoomStatusNumericComponent);
      assertTrue(device.getHeatControls().get("heatControl" + nr) instanceof BOasSmartRoomHeatControl);
      assertEquals(nr, device.getIODeviceComponent(nr).getIODeviceNr());
    }
    assertEquals(8, device.getIODevices().getChildren(BOasSmartRoomIODevice.class).length);
  }

  @Test
  void selectingSmartRoom12AddsFourHeatAreas()
  {
    // BDynamicEnum.make keeps the template enum's own range, so ordinal 1 reads back with the tag
    // SmartRoom12.
    device.setSelectedTemplate(BDynamicEnum.make(1, device.getSelectedTemplate().getRange()));

    assertEquals("SmartRoom12", device.getSelectedTemplate().getTag());
    assertEquals(12, device.getMaxHeatZoneNumber());
    for (int nr = 9; nr <= 12; nr++)
    {
      assertEquals(nr, device.getHeatAreaComponent(nr).getHeatAreaNumber());
      assertTrue(device.getHeatAreaComponent(nr).isRunning());
    }
    // Number 13 is past the maximum of 12, and the lookup gives null instead of throwing.
    assertNull(device.getHeatAreaComponent(13));
  }

  @Test
  void anAttributeIsCopiedThroughItsType()
  {
    // The copy made by newCopy keeps the value "3" given to the constructor.
    assertEquals("3", ((BOasSmartRoomAttribute) new BOasSmartRoomAttribute("nr", "3").newCopy()).getAttributeValue());
  }

  @Test
  void deviceExtensionsListTheWireSheetFirst()
  {
    // getAgents is called with a null context, and the first agent in the list must be the wire
    // sheet type.
    assertEquals(BWireSheet.TYPE, new BOasSmartRoomDeviceExt().getAgents(null).list()[0].getAgentType());
  }

  /**
   * Fails with the slot name as the message when the property is missing or its isSmartRoomSlot
   * facet isn't true. getb falls back to false when the facet is absent.
   */
  private static void assertSmartRoomSlot(BComponent owner, String name)
  {
    Property property = owner.getProperty(name);
    assertNotNull(property, name);
    assertTrue(property.getFacets().getb("isSmartRoomSlot", false), name);
  }
}
