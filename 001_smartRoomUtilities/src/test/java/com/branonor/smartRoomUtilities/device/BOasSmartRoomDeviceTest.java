package com.branonor.smartRoomUtilities.device;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomGroup;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomIODevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusNumericComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusComponent;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;
import com.branonor.smartRoomUtilities.xml.OasXmlParser;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BMonth;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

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
    assertEquals("SmartRoom8", device.getSelectedTemplate().getTag());
    for (String name : new String[] { "deviceId", "deviceName", "dateTime" }) assertSmartRoomSlot(device, name);
    assertTrue(Flags.isReadonly(device, device.getSlot("deviceId")));
    assertFalse(Flags.isReadonly(device, device.getSlot("deviceName")));
    assertTrue(device.get("info") instanceof BOasSmartRoomGroup);
    assertSmartRoomSlot((BComponent) device.get("info"), "hardwareVersion");
    assertTrue(device.get("network") instanceof BOasSmartRoomNetworkSettings);
    assertSmartRoomSlot((BComponent) device.get("network"), "setIpAddress");

    BOasSmartRoomHeatArea[] heatAreas = device.getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
    assertEquals(8, heatAreas.length);
    for (int nr = 1; nr <= 8; nr++)
    {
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
    device.setSelectedTemplate(BDynamicEnum.make(1, device.getSelectedTemplate().getRange()));

    assertEquals("SmartRoom12", device.getSelectedTemplate().getTag());
    assertEquals(12, device.getMaxHeatZoneNumber());
    for (int nr = 9; nr <= 12; nr++)
    {
      assertEquals(nr, device.getHeatAreaComponent(nr).getHeatAreaNumber());
      assertTrue(device.getHeatAreaComponent(nr).isRunning());
    }
    assertNull(device.getHeatAreaComponent(13));
  }

  @Test
  void aParsedStaticFileFillsTheHeatArea() throws Exception
  {
    String xml = "<Devices><Device><ID>SR-0001</ID><NAME>Base station</NAME><DATETIME>2026-12-12T08:00:00</DATETIME>"
      + "<HEATAREA nr=\"1\"><HEATAREA_NAME>Room 1</HEATAREA_NAME><T_ACTUAL>20.5</T_ACTUAL><T_TARGET>21.0</T_TARGET>"
      + "<HEATAREA_STATE>1</HEATAREA_STATE><HEATAREA_MODE>2</HEATAREA_MODE><HEATINGSYSTEM>1</HEATINGSYSTEM>"
      + "<T_TARGET_ADJUSTABLE>1</T_TARGET_ADJUSTABLE></HEATAREA></Device></Devices>";

    device.updateTargetSlots(OasXmlParser.getInstance().parseXml(xml, "static"));

    BOasSmartRoomHeatArea heatArea = device.getHeatAreaComponent(1);
    assertTrue(heatArea.getConnected());
    assertFalse(device.getHeatAreaComponent(2).getConnected());
    assertEquals("SR-0001", ((BStatusString) device.get("deviceId")).getValue());
    assertEquals(BAbsTime.make(2026, BMonth.make(11), 12, 8, 0, 0, 0), device.get("dateTime"));
    assertEquals("Room 1", ((BStatusString) heatArea.get("heatAreaName")).getValue());
    assertEquals(20.5, ((BStatusNumeric) heatArea.get("actualTemperature")).getValue());
    assertTrue(((BStatusBoolean) heatArea.get("heatingAreaState")).getValue());
    assertEquals("night", ((BStatusEnum) heatArea.get("operationMode")).getValue().getTag());
    assertEquals(21.0, ((BStatusNumeric) readValue(heatArea, "targetTemperature")).getValue());
    assertEquals("radiator", ((BStatusEnum) readValue(heatArea, "heatingSystem")).getValue().getTag());
    assertTrue(((BStatusBoolean) readValue(heatArea, "targetTemperatureCanBeSetAtTheRoomControlUnit")).getValue());
  }

  private static BStatusValue readValue(BComponent owner, String name)
  {
    return ((BOasSmartRoomStatusComponent) owner.get(name)).getReadValue();
  }

  private static void assertSmartRoomSlot(BComponent owner, String name)
  {
    Property property = owner.getProperty(name);
    assertNotNull(property, name);
    assertTrue(property.getFacets().getb("isSmartRoomSlot", false), name);
  }
}
