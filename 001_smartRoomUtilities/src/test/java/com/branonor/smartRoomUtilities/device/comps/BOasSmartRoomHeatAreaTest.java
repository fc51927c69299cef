/*
 * Exercises the heat areas of a device polled from the base station at 127.0.0.3. The nominal
 * value check resets operation mode and write value only for heat areas in control mode. IO device
 * changes mark their heat area virtual and set or clear its IO device id. A heat area that isn't
 * running accepts a loop delay. BaseStationFixture supplies station and device, and read() polls
 * the device before each test.
 */
package com.branonor.smartRoomUtilities.device.comps;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.BaseStationFixture;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusComponent;
import com.branonor.smartRoomUtilities.http.OasHttpGet;
import com.branonor.smartRoomUtilities.utils.BOasHeatAreaControlMode;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Nominal values and IO device assignment against the base station stand-in on 127.0.0.3. */
class BOasSmartRoomHeatAreaTest extends BaseStationFixture
{
  /**
   * heatAreaXml fetches over HTTP from this same address to see what reached the base station.
   */
  static final String ADDRESS = "127.0.0.3";

  BOasSmartRoomHeatAreaTest() { super(ADDRESS); }

  @BeforeEach
  void read() { device.poll(); }

  @Test
  void nominalValueCheckResetsHeatAreasInControlModeOnly() throws Exception
  {
    // A plain component whose out slot holds 19 with ok status serves as the linked setpoint
    // source.
    BComponent setpoint = new BComponent();
    setpoint.add("out", new BStatusNumeric(19, BStatus.ok));
    station.getRoot().add("setpoint", setpoint);
    for (int nr = 1; nr <= 2; nr++)
    {
      BComponent target = (BComponent) device.getHeatAreaComponent(nr).get("targetTemperature");
      // After the link is made, writeValue is overwritten with 25 under Context.copying, so the
      // local value differs from the linked 19.
      target.linkTo(setpoint, setpoint.getSlot("out"), target.getSlot("writeValue"));
      target.set("writeValue", new BStatusNumeric(25, BStatus.ok), Context.copying);
    }

    // Heat area 2 switches to view mode, so the check must leave it at mode 0 and 25. Heat area 1
    // stays in control mode and is reset to mode 1 and the linked 19.
    device.getHeatAreaComponent(2).setControlMode(BOasHeatAreaControlMode.view);

    assertEquals(1, operationMode(1));
    assertEquals(0, operationMode(2));
    assertEquals(19, writeValue(1));
    assertEquals(25, writeValue(2));
    // The mode reaches the base station later, so the XML is polled every 50 ms for up to 100
    // tries, about five seconds.
    for (int i = 0; i < 100 && !heatAreaXml(1).contains("<HEATAREA_MODE>1<"); i++) Thread.sleep(50);
    assertTrue(heatAreaXml(1).contains("<HEATAREA_MODE>1<"));
    assertTrue(heatAreaXml(2).contains("<HEATAREA_MODE>0<"));

    // BRelTime.make takes milliseconds, so the check runs every 100 ms. Forcing heat area 1 back
    // to ordinal 0 under Context.decoding must be undone within the 400 ms sleep.
    device.setCheckRate(BRelTime.make(100));
    BStatusEnum auto = (BStatusEnum) device.getHeatAreaComponent(1).get("operationMode");
    device.getHeatAreaComponent(1).set("operationMode", new BStatusEnum(BDynamicEnum.make(0, auto.getValue().getRange()), BStatus.ok), Context.decoding);
    Thread.sleep(400);
    assertEquals(1, operationMode(1));
  }

  @Test
  void ioDeviceChangesMarkTheirHeatAreaVirtualAndSetOrClearItsIoDeviceId()
  {
    BOasSmartRoomIODevice ioDevice = device.getIODeviceComponent(1);
    assertEquals(1, device.getHeatAreaComponent(1).getIoDeviceId());
    BStatusEnum type = (BStatusEnum) ioDevice.get("iODeviceType");
    // Setting the IO device type to ordinal 8 of its own range marks the heat area it belongs to,
    // here number 1, as virtual.
    ioDevice.set("iODeviceType", new BStatusEnum(BDynamicEnum.make(8, type.getValue().getRange()), BStatus.ok));
    assertTrue(device.getHeatAreaComponent(1).isVirtual());

    // Moving the IO device to heat area 6 carries its id 1 there and marks heat area 6 virtual as
    // well.
    ioDevice.set("heatingAreaNumber", new BStatusNumeric(6, BStatus.ok));
    assertEquals(1, device.getHeatAreaComponent(6).getIoDeviceId());
    assertTrue(device.getHeatAreaComponent(6).isVirtual());

    // Disconnecting resets the IO device id of its current heat area to 0.
    ioDevice.setConnected(false);
    assertEquals(0, device.getHeatAreaComponent(6).getIoDeviceId());
  }

  @Test
  void aHeatAreaThatIsNotRunningTakesANewLoopDelay()
  {
    // This heat area is never added to a station, so the loop delay is set on a component that
    // isn't running.
    BOasSmartRoomHeatArea heatArea = new BOasSmartRoomHeatArea();
    assertDoesNotThrow(() -> heatArea.setSetpointLoopDelay(BRelTime.makeSeconds(10)));
  }

  private int operationMode(int nr)
  {
    return ((BStatusEnum) device.getHeatAreaComponent(nr).get("operationMode")).getValue().getOrdinal();
  }

  private double writeValue(int nr)
  {
    return ((BStatusNumeric) ((BOasSmartRoomStatusComponent) device.getHeatAreaComponent(nr).get("targetTemperature")).getWriteValue()).getValue();
  }

  /**
   * Returns one HEATAREA element without its closing tag. If the opening tag is missing, from is
   * -1 and substring throws.
   */
  private static String heatAreaXml(int nr) throws Exception
  {
    String xml = OasHttpGet.makeGetStatic(ADDRESS).request();
    int from = xml.indexOf("<HEATAREA nr=\"" + nr + "\">");
    return xml.substring(from, xml.indexOf("</HEATAREA>", from));
  }
}
