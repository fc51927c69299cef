/*
 * Drives the workbench views of the smart room utilities: the device manager, the IP host field
 * editor, the network settings view and the notification handler. start() builds a running station
 * with one device, loads five known values into its network settings and hooks a handler onto the
 * property logger. That handler records each message containing "submitchanges" so tests can count
 * submits. Prompts answer from standard input and print to standard output, which console() swaps
 * in around each action. stop() detaches the handler, closes the shell and then stops the station.
 */
package com.branonor.smartRoomUtilities.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.BOasSmartRoomDeviceFolder;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomNotification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.driver.ui.device.DeviceController;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BTextField;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.mgr.MgrModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Station;

class WorkbenchTest
{
  Station station = new Station();
  BOasSmartRoomNetwork network = new BOasSmartRoomNetwork();
  BOasSmartRoomDevice device = new BOasSmartRoomDevice();
  BOasSmartRoomNetworkSettings settings;
  BWbShell shell = new BWbShell();
  List<String> submitted = new ArrayList<>();
  /**
   * Logger.getLogger returns the same logger for a name, so the handler is added in start() and
   * removed in stop() to keep other tests from filling this instance's list.
   */
  Logger propertyLog = Logger.getLogger("oasSmartRoomUtilities.property");
  Handler submitLog = new Handler()
  {
    // Keeps only messages containing "submitchanges". flush and close have nothing to release.
    public void publish(LogRecord record) { if (record.getMessage().contains("submitchanges")) submitted.add(record.getMessage()); }
    public void flush() {}
    public void close() {}
  };

  @BeforeEach
  void start()
  {
    station.getDrivers().add("network", network);
    network.add("device", device);
    station.start();
    settings = (BOasSmartRoomNetworkSettings) device.get("network");
    // Each field's value is set in the order the view lists its text fields, and
    // networkSettingsViewEditsSubmitsAndCancels relies on that order.
    String[][] values = { { "setIpAddress", "127.0.0.2" }, { "setSubnetMask", "255.255.255.0" }, { "dns", "127.0.0.1" },
      { "gateway", "127.0.0.1" }, { "macAddress", "02:00:00:00:00:01" } };
    for (String[] value : values) ((BStatusString) settings.get(value[0])).setValue(value[1]);
    propertyLog.addHandler(submitLog);
  }

  @AfterEach
  void stop()
  {
    propertyLog.removeHandler(submitLog);
    shell.close();
    station.stop();
  }

  @Test
  void deviceManagerListsAddsEditsAndOpensOnFolders()
  {
    device.setTargetAddress("127.0.0.9");
    BOasSmartRoomDeviceManager manager = (BOasSmartRoomDeviceManager) shell.open(network);
    MgrModel model = manager.getModel();
    // Each column becomes display name=value for row 0, so renaming or reordering a column breaks
    // this string.
    assertEquals("Name=device, Type=OasSmartRoomDevice, Selected Template=SmartRoom8, Target Address=127.0.0.9, Status={ok}",
      Arrays.stream(model.getColumns()).map(c -> c.getDisplayName() + "=" + c.get(model.getRows()[0])).collect(Collectors.joining(", ")));

    DeviceController controller = (DeviceController) manager.getController();
    // The scripted input asks for two new devices, both at 127.0.0.10. The first is added as
    // OasSmartRoomDevice1, the second is refused with a printed message, and the model ends with
    // two rows.
    String printed = console("2\n\n127.0.0.10\n\n127.0.0.10\n", controller.newCommand::invoke);
    assertTrue(printed.contains("Cannot add 'OasSmartRoomDevice2' (IP: 127.0.0.10)"), printed);
    BOasSmartRoomDevice added = (BOasSmartRoomDevice) network.get("OasSmartRoomDevice1");
    assertEquals("127.0.0.10", added.getTargetAddress());
    assertNull(network.get("OasSmartRoomDevice2"));
    assertEquals(2, model.getRows().length);

    manager.select(added);
    printed = console("\n127.0.0.9\n", controller.edit::invoke);
    assertTrue(printed.contains("Target Address '127.0.0.9' is already in use"), printed);
    assertEquals("127.0.0.10", added.getTargetAddress());
    printed = console("SmartRoom12\n\n", controller.edit::invoke);
    assertFalse(printed.contains("already in use"), printed);
    assertEquals("SmartRoom12", added.getSelectedTemplate().getTag());

    // Opening a folder under the network gives a manager whose getNetwork is the enclosing
    // network.
    BOasSmartRoomDeviceFolder folder = new BOasSmartRoomDeviceFolder();
    network.add("folder", folder);
    assertSame(network, ((BOasSmartRoomDeviceManager) shell.open(folder)).getNetwork());
  }

  @Test
  void ipFieldEditorTakesOnlyPartialAddressesAndNormalizesOnSave() throws Exception
  {
    BIpHostFE editor = new BIpHostFE();
    BTextField field = find(editor, BTextField.class).get(0);
    // enterText returns whether the field accepted the text. Each refused entry leaves "192.168."
    // in place: an octet of 256, five groups, an empty group, a letter.
    assertTrue(field.enterText("192.168."));
    for (String refused : new String[] { "192.168.256", "1.2.3.4.5", "1..2", "1.2.3.a" }) assertFalse(field.enterText(refused), refused);
    assertEquals("192.168.", field.getText());
    assertTrue(editor.isModified());

    field.enterText("010.001.002.003");
    assertEquals(BString.make("10.1.2.3"), editor.saveValue());
    field.enterText(" ");
    assertSame(BString.DEFAULT, editor.saveValue());
    // loadValue skips the typing filter, so an incomplete or out-of-range address fails only at
    // save, with CannotSaveException.
    for (String malformed : new String[] { "1.2.3", "1.2.3.300", "1.2.3." })
    {
      editor.loadValue(BString.make(malformed), null);
      assertThrows(CannotSaveException.class, editor::saveValue, malformed);
    }
  }

  @Test
  void networkSettingsViewEditsSubmitsAndCancels()
  {
    BOasSmartRoomNetworkSettingsView view = (BOasSmartRoomNetworkSettingsView) shell.open(settings);
    List<BTextField> fields = find(view, BTextField.class);
    // find returns the fields depth first, matching the values loaded in start(). The fifth, the
    // MAC address, isn't editable.
    assertEquals(List.of("127.0.0.2", "255.255.255.0", "127.0.0.1", "127.0.0.1", "02:00:00:00:00:01"),
      fields.stream().map(BTextField::getText).collect(Collectors.toList()));
    assertFalse(fields.get(4).isEditable());
    BButton submit = find(view, BButton.class).get(0);
    BButton cancel = find(view, BButton.class).get(1);
    BCheckBox dhcp = find(view, BCheckBox.class).get(0);

    // For each of the four editable fields, both buttons start disabled and an edit enables them.
    // Cancel restores the loaded text and disables them again, which the next pass checks.
    for (BTextField field : fields.subList(0, 4))
    {
      String loaded = field.getText();
      assertFalse(submit.isEnabled() || cancel.isEnabled());
      field.enterText("10.0.0.9");
      assertTrue(submit.isEnabled() && cancel.isEnabled());
      cancel.press();
      assertEquals(loaded, field.getText());
    }
    // Checking DHCP enables the buttons and locks all four address fields. The second press
    // unchecks it, and later the stored dhcp value is expected false.
    dhcp.press();
    assertTrue(submit.isEnabled() && cancel.isEnabled());
    assertTrue(fields.subList(0, 4).stream().noneMatch(BTextField::isEditable));
    dhcp.press();

    fields.get(0).enterText("");
    assertTrue(console("yes\n", submit::press).contains("Network Settings: null Ip Address"));
    fields.get(0).enterText("127.0.0.5");
    fields.get(1).enterText("255.0.255.0");
    assertTrue(console("yes\n", submit::press).contains("Network Settings: invalid Subnet Mask Value"));
    assertEquals("127.0.0.2", ((BStatusString) settings.get("setIpAddress")).getValue());
    assertEquals("255.255.255.0", ((BStatusString) settings.get("setSubnetMask")).getValue());

    fields.get(1).enterText("255.255.0.0");
    // The list is cleared right before the accepted submit, so exactly one submitchanges message
    // must come from it.
    submitted.clear();
    console("yes\n", submit::press);
    assertEquals("127.0.0.5", ((BStatusString) settings.get("setIpAddress")).getValue());
    assertEquals("255.255.0.0", ((BStatusString) settings.get("setSubnetMask")).getValue());
    assertFalse(((BStatusBoolean) settings.get("dhcp")).getValue());
    assertEquals(1, submitted.size());
  }

  @Test
  void notificationHandlerShowsRefreshesAndSubmitsOrCancels()
  {
    shell.open(settings);
    // waitForDeleteNotif, restartBase and deleteFailureNotif each print their content, a blank
    // line and an [ok] choice, answered here with ok.
    for (String type : new String[] { "waitForDeleteNotif", "restartBase", "deleteFailureNotif" })
      assertTrue(console("ok\n", () -> notification(type, "text of " + type).raise(false)).contains("text of " + type + "\n\n[ok]"), type);

    settings.set("dns", new BStatusString("127.0.0.7", BStatus.ok), Context.decoding);
    notification("refreshNotif", "").raise(false);
    assertEquals("127.0.0.7", find(shell.getActiveView(), BTextField.class).get(2).getText());

    console("yes\n", () -> notification("networkChangesNotif", "changed").raise(false));
    assertEquals(1, submitted.size());
    settings.set("dns", new BStatusString("9.9.9.9", BStatus.fault));
    console("no\n", () -> notification("networkChangesNotif", "changed").raise(false));
    assertEquals(1, submitted.size());
    assertEquals("127.0.0.7", ((BStatusString) settings.get("dns")).getValue());
  }

  private BOasSmartRoomNotification notification(String type, String content)
  {
    // Type, content and the settings' slot path ord are added as string properties of the
    // notification.
    BOasSmartRoomNotification notification = new BOasSmartRoomNotification();
    notification.add("strNotifyType", BString.make(type));
    notification.add("strNotifyContent", BString.make(content));
    notification.add("slotPathOrd", BString.make(settings.getSlotPathOrd().toString()));
    return notification;
  }

  /** Runs the action with the input as standard input and returns what it printed. */
  private static String console(String input, Runnable action)
  {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The input bytes come from the platform default charset. The autoflushing PrintStream writes
    // straight into the buffer, and the finally block puts System.in and System.out back even when
    // the action throws.
    System.setIn(new ByteArrayInputStream(input.getBytes()));
    System.setOut(new PrintStream(printed, true));
    try
    {
      action.run();
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
    }
    return printed.toString();
  }

  /** The widgets of the class below the parent, depth first. */
  private static <T> List<T> find(BComponent parent, Class<T> cls)
  {
    List<T> found = new ArrayList<>();
    // Each child is checked and then searched in turn, so matches nested inside a match are found
    // too, each listed before its descendants.
    for (BComponent child : parent.getChildren(BComponent.class))
    {
      if (cls.isInstance(child)) found.add(cls.cast(child));
      found.addAll(find(child, cls));
    }
    return found;
  }
}
