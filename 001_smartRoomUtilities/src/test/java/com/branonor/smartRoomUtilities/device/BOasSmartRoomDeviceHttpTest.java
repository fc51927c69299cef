package com.branonor.smartRoomUtilities.device;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.BaseStationFixture;
import com.branonor.smartRoomUtilities.args.BOasSmartRoomHeatAreaArgs;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomVirtualRoom;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusComponent;
import com.branonor.smartRoomUtilities.http.OasHttpGet;
import com.branonor.smartRoomUtilities.http.OasHttpSet;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The device's jobs against the base station stand-in on 127.0.0.2. */
class BOasSmartRoomDeviceHttpTest extends BaseStationFixture
{
  /**
   * The URL patterns carry no port, so requests to this address go to port 80, the same port the
   * silent socket in the first test binds.
   */
  static final String ADDRESS = "127.0.0.2";
  /**
   * The handler appends from whatever thread logs while the test streams over the list, so a
   * copy-on-write list keeps those streams free of ConcurrentModificationException.
   */
  List<String> log = new CopyOnWriteArrayList<>();
  Logger notifications = Logger.getLogger("sys.notification");
  Handler handler = new Handler()
  {
    public void publish(LogRecord r) { log.add(r.getMessage()); }
    public void flush() {}
    public void close() {}
  };

  BOasSmartRoomDeviceHttpTest() { super(ADDRESS); }

  @BeforeEach
  void listen()
  {
    // JUnit runs the superclass's @BeforeEach first, so messages logged while the station starts
    // are not collected.
    BOasSmartRoomDevice.LOG.addHandler(handler);
    notifications.addHandler(handler);
  }

  @AfterEach
  void stopListening()
  {
    // Loggers live for the whole JVM, so without removal every earlier test's handler would stay
    // attached.
    BOasSmartRoomDevice.LOG.removeHandler(handler);
    notifications.removeHandler(handler);
  }

  @Test
  void refusedPollTakesTheDeviceDownAndTheNextPingBringsItUp() throws Exception
  {
    assertEquals(BStatus.ok, device.getStatus());
    base.stop();
    device.poll();
    assertTrue(device.isDown());
    base.start();
    device.ping();
    assertFalse(device.isDown());

    // An address that carries a port counts as invalid.
    device.setTargetAddress(ADDRESS + ":80");
    assertTrue(device.isDown());
    assertEquals("invalid target address", device.getFaultCause());
    device.setEnabled(false);
    assertTrue(device.isDisabled());
    device.setEnabled(true);
    assertFalse(device.isDisabled());

    device.setTargetAddress(ADDRESS);
    base.stop();
    // With the server stopped, this socket takes port 80 but never calls accept, so connections
    // complete within the backlog of 5 and then get no answer; the HTTP calls wait for their
    // timeouts instead of being refused.
    try (ServerSocket silent = new ServerSocket(80, 5, InetAddress.getByName(ADDRESS)))
    {
      // The device is put up first, so the final isDown follows only from the calls inside the
      // timeout block.
      device.pingOk();
      // The 20 s bound has to cover the timeouts of both the poll and the ping, each of which
      // waits on a socket that never answers.
      assertTimeoutPreemptively(Duration.ofSeconds(20), () -> { device.poll(); device.pingFail("silent"); device.ping(); });
      assertTrue(device.isDown());
    }
  }

  @Test
  void sixPollsRunTheCycleAndFillEveryKindOfSlot() throws Exception
  {
    // The slot checks below depend on the template at ordinal 1 of the device's range.
    device.setSelectedTemplate(BDynamicEnum.make(1, device.getSelectedTemplate().getRange()));
    for (int i = 0; i < 6; i++) device.poll();

    // Each message is cut from "REQUEST_" to its end, so a match needs the request name to close
    // the message; the expected order is static first, then cyclic and dynamic in turn.
    assertEquals(List.of("REQUEST_STATIC", "REQUEST_CYCLIC", "REQUEST_DYNAMIC", "REQUEST_CYCLIC", "REQUEST_DYNAMIC", "REQUEST_CYCLIC"),
      log.stream().filter(m -> m.contains("REQUEST_")).map(m -> m.substring(m.indexOf("REQUEST_"))).toList());
    BOasSmartRoomHeatArea heatArea = device.getHeatAreaComponent(1);
    assertEquals("Base station", ((BStatusString) device.get("deviceName")).getValue());
    // LocalDate.toString gives the ISO form yyyy-mm-dd, which the date-time text must begin with.
    assertTrue(device.get("dateTime").toString().startsWith(LocalDate.now().toString()));
    assertEquals(20.5, ((BStatusNumeric) heatArea.get("actualTemperature")).getValue());
    assertTrue(((BStatusBoolean) heatArea.get("heatingAreaState")).getValue());
    assertEquals(21.0, ((BStatusNumeric) ((BOasSmartRoomStatusComponent) heatArea.get("targetTemperature")).getReadValue()).getValue());
    assertEquals(2, ((BStatusEnum) device.getIODeviceComponent(1).get("iODeviceType")).getValue().getOrdinal());
    assertEquals(100, ((BStatusNumeric) ((BComponent) device.getHeatControls().get("heatControl1")).get("percent")).getValue());
    assertFalse(hidden(device.getHeatAreas(), "heatArea4"));
    assertTrue(hidden(device.getHeatAreas(), "heatArea5"));
    assertTrue(hidden(device.getHeatAreas(), "heatArea9"));
    assertTrue(hidden(device.getIODevices(), "iODevice5"));
  }

  @Test
  void aCreatedXmlDeviceMakesAVirtualRoomAndANewVirtualRoomCreatesOne() throws Exception
  {
    // The virtual room is created by posting straight to the server, and the next poll must then
    // pick it up.
    assertTrue(OasSmartRoomUtils.isCommandResponseOK(OasHttpSet.post(ADDRESS, OasXmlDomWriter.createXmlVirtualRoom(5))));
    device.poll();
    assertTrue(device.getHeatAreaComponent(5).isVirtual());
    // The room's slot name is escaped because it contains a space.
    BOasSmartRoomVirtualRoom room = (BOasSmartRoomVirtualRoom) device.getVirtualRooms().get(SlotPath.escape("Room 5"));
    assertEquals("Connected", room.getStatusInfo().getValue());

    BOasSmartRoomVirtualRoom cellar = new BOasSmartRoomVirtualRoom();
    device.getVirtualRooms().add(SlotPath.escape("Wine cellar"), cellar);
    // Setting the number is enough to point both ords at heatArea6 and heatControl6.
    cellar.setVirtualRoomNr(6);
    assertEquals(device.getHeatAreaComponent(6), cellar.getHeatAreaOrd().resolve(cellar).get());
    assertEquals(device.getHeatControls().get("heatControl6"), cellar.getHeatControlOrd().resolve(cellar).get());
    assertTrue(log.stream().anyMatch(m -> m.contains("strNotifyType=restartBase strNotifyContent=Please restart")));
    // The write to the server happens after the call returns, so the file is awaited instead of
    // being read once.
    awaitStaticFile("<HEATAREA_NAME>Wine cellar</HEATAREA_NAME>");
    // The trailing "<" after HEATAREA_NR 6 keeps the match from also taking a number such as 60.
    assertTrue(staticFile().contains("<IODEVICE nr=\"6\"><IODEVICE_ID>1006</IODEVICE_ID><IODEVICE_TYPE>8</IODEVICE_TYPE><HEATAREA_NR>6<"));
  }

  @Test
  void writesReachTheBaseStationAndTheCovCollectorSendsThemTogether() throws Exception
  {
    device.poll();
    ((BStatusString) device.get("deviceName")).setValue("Flat 3");
    device.getHeatAreaComponent(1).setHeatAreaName("Kitchen");
    ((BOasSmartRoomStatusComponent) device.getHeatAreaComponent(1).get("targetTemperature")).setWriteValue(new BStatusNumeric(22.5, BStatus.ok));
    // Plain slot writes reach the server without any explicit send; both values come from one
    // fetch of the file.
    awaitStaticFile("<NAME>Flat 3</NAME>", "<HEATAREA_NAME>Kitchen</HEATAREA_NAME><T_ACTUAL>20.5</T_ACTUAL><T_TARGET>22.5</T_TARGET>");

    device.getCovCollectorConfig().setUseCovCollector(true);
    device.getHeatAreaComponent(2).setHeatAreaName("Hall");
    device.getHeatAreaComponent(3).setHeatAreaName("Bath");
    // With the collector on, the two names are held back, and 300 ms later they still are.
    Thread.sleep(300);
    assertFalse(staticFile().contains("Hall"));
    device.getCovCollectorConfig().collectCov();
    // Set after the collect, so this name waits for the next collectCov.
    device.getHeatAreaComponent(4).setHeatAreaName("Study");
    awaitStaticFile("<HEATAREA_NAME>Hall</HEATAREA_NAME>", "<HEATAREA_NAME>Bath</HEATAREA_NAME>");
    device.getCovCollectorConfig().collectCov();
    awaitStaticFile("<HEATAREA_NAME>Study</HEATAREA_NAME>");
    // The change made and collected while the server is down must still reach it after it comes
    // back and another collect runs.
    base.stop();
    device.getHeatAreaComponent(1).setHeatAreaName("Office");
    device.getCovCollectorConfig().collectCov();
    Thread.sleep(300);
    base.start();
    device.ping();
    device.getCovCollectorConfig().collectCov();
    awaitStaticFile("<HEATAREA_NAME>Office</HEATAREA_NAME>");

    // BRelTime.make takes milliseconds; turning the collector off and on again makes the 50 ms
    // period apply, so doCollectCov then runs without being called.
    device.getCovCollectorConfig().setCovCollectTime(BRelTime.make(50));
    device.getCovCollectorConfig().setUseCovCollector(false);
    device.getCovCollectorConfig().setUseCovCollector(true);
    await(() -> log.stream().anyMatch(m -> m.endsWith(".doCollectCov")));
    // Removing the network must stop the timed collect; the list is cleared after the removal, so
    // only later runs would show up.
    station.getDrivers().remove("network");
    log.clear();
    Thread.sleep(300);
    assertFalse(log.stream().anyMatch(m -> m.endsWith(".doCollectCov")));
  }

  @Test
  void sendSetPointPostsTheTargetAndSynchronizeValuesReadsNow() throws Exception
  {
    device.poll();
    BOasSmartRoomHeatArea heatArea = device.getHeatAreaComponent(1);
    ((BComponent) heatArea.get("targetTemperature")).set("writeValue", new BStatusNumeric(23.5, BStatus.ok), Context.decoding);
    heatArea.setIoDeviceType(1);
    heatArea.sendSetPoint();
    // Read straight after the call with no await, so any post is made inside sendSetPoint; with IO
    // device type 1 the target is not sent, and with type 2 it is.
    assertFalse(staticFile().contains("<T_TARGET>23.5"));
    heatArea.setIoDeviceType(2);
    heatArea.sendSetPoint();
    assertTrue(staticFile().contains("<T_TARGET>23.5"));

    // A target address with a space is rejected, and the message says so.
    device.setTargetAddress("base station");
    device.synchronizeValues();
    await(() -> log.stream().anyMatch(m -> m.contains("Please enter a valid IP address")));
    device.setTargetAddress(ADDRESS);
    // The name is changed on the server behind the device's back, so only the read started by
    // synchronizeValues can bring "Flat 4" in.
    OasHttpSet.post(ADDRESS, OasXmlDomWriter.createXmlDom("SR-0001", "NAME", "Flat 4"));
    device.synchronizeValues();
    await(() -> ((BStatusString) device.get("deviceName")).getValue().equals("Flat 4"));
  }

  @Test
  void deletingAHeatAreaDeletesItsVirtualIoDevice() throws Exception
  {
    device.poll();
    BOasSmartRoomHeatAreaArgs args = new BOasSmartRoomHeatAreaArgs();
    args.setHeatAreaNumber(1);
    device.deleteHeatAreaFromDevice(args);
    // Checked without waiting: the area's IO device stays but its HEATAREA_NR becomes 0, while
    // IODEVICE nr 5 is gone.
    assertTrue(staticFile().contains("<IODEVICE nr=\"1\"><IODEVICE_ID>1001</IODEVICE_ID><IODEVICE_TYPE>2</IODEVICE_TYPE><HEATAREA_NR>0<"));
    assertFalse(staticFile().contains("<IODEVICE nr=\"5\">"));
    assertTrue(hidden(device.getHeatAreas(), "heatArea1"));
    assertTrue(log.stream().anyMatch(m -> m.contains("waitForDeleteNotif")));
    assertTrue(log.stream().anyMatch(m -> m.contains("restartBase")));

    // Deleting area 6 once it is marked virtual has to give the failure notification.
    device.getHeatAreaComponent(6).setVirtual(true);
    args.setHeatAreaNumber(6);
    device.deleteHeatAreaFromDevice(args);
    assertTrue(log.stream().anyMatch(m -> m.contains("deleteFailureNotif")));
  }

  @Test
  void networkSettingsAreSubmittedCancelledAndHiddenUnderDhcp() throws Exception
  {
    device.poll();
    BOasSmartRoomNetworkSettings network = (BOasSmartRoomNetworkSettings) device.get("network");
    network.submit();
    assertTrue(log.stream().anyMatch(m -> m.contains("networkChangesNotif")));
    ((BStatusString) network.get("dns")).setValue("127.0.0.53");
    network.submitChanges();
    awaitStaticFile("<DNS>127.0.0.53</DNS>");
    ((BStatusString) network.get("gateway")).setValue("10.0.0.1");
    // Cancel puts back the value read from the server.
    network.cancel();
    assertEquals("127.0.0.1", ((BStatusString) network.get("gateway")).getValue());
    ((BStatusBoolean) network.get("dhcp")).setValue(true);
    assertTrue(hidden(network, "setIpAddress"));
    ((BStatusString) network.get("dns")).setValue("10.0.0.53");
    // Under DHCP the DNS change made before this pause must not be sent; only the DHCP flag
    // arrives.
    Thread.sleep(300);
    network.submitChanges();
    awaitStaticFile("<DHCP>1</DHCP>");
    assertFalse(staticFile().contains("10.0.0.53"));
  }

  private static String staticFile() throws Exception
  {
    // Each call fetches the static file from the server again.
    return OasHttpGet.makeGetStatic(ADDRESS).request();
  }

  private static void awaitStaticFile(String... parts) throws Exception
  {
    // A failed fetch, for example while the server is stopped, counts as not there yet.
    await(() -> Stream.of(parts).allMatch(part -> { try { return staticFile().contains(part); } catch (Exception e) { return false; } }));
  }

  private static void await(BooleanSupplier condition) throws InterruptedException
  {
    // Tries up to 100 times with 50 ms between tries, about 5 s in all, then checks once more so
    // that a timeout fails the test.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  private static boolean hidden(BComponent parent, String name)
  {
    return (parent.getFlags(parent.getSlot(name)) & Flags.HIDDEN) != 0;
  }
}
