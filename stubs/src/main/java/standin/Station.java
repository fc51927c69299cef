// Stand-in for the host: boots a station (a root with a Drivers folder), takes it to steady state and stops it.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BString;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.workbench.BWbShell;

public class Station
{
  public Station() { root.add("Drivers", new BFolder()); }

  /** The start: java standin.Station address [template] boots a station with a smart room network and one device aimed at address. */
  public static void main(String[] args) throws Exception
  {
    if (args.length < 1)
    {
      System.err.println("usage: java standin.Station <base station IPv4 address> [template]");
      System.exit(2);
    }
    Station station = new Station();
    BComponent network = newComponent("OasSmartRoomNetwork");
    BComponent device = newComponent("OasSmartRoomDevice");
    station.getDrivers().add("SmartRoomNetwork", network);
    network.add("SmartRoomDevice", device);
    device.set("targetAddress", BString.make(args[0]));
    if (args.length > 1)
    {
      BDynamicEnum templates = (BDynamicEnum) device.get("selectedTemplate");
      device.set("selectedTemplate", BDynamicEnum.make(templates.getRange().get(args[1]).getOrdinal(), templates.getRange()));
    }
    Runtime.getRuntime().addShutdownHook(new Thread(station::stop));
    station.start();
    new BWbShell().open(network);
    Thread.currentThread().join();
  }

  private static BComponent newComponent(String typeName) throws Exception
  {
    return (BComponent) Type.forName("oasSmartRoomUtilities", typeName).getTypeClass().getDeclaredConstructor().newInstance();
  }

  public static Station current() { return current; }

  public BComponent getRoot() { return root; }
  public BComponent getDrivers() { return (BComponent) root.get("Drivers"); }
  public boolean isStarted() { return started; }
  public boolean isSteady() { return steady; }

  /** started() top down, then the station counts as started, then at steady state atSteadyState() top down. */
  public void start()
  {
    current = this;
    root.start();
    started = true;
    steady = true;
    root.steadyTree();
  }

  public void stop()
  {
    root.stop();
    started = false;
    steady = false;
    if (current == this) current = null;
  }

  /** The station's folder for its files. */
  public static synchronized File home()
  {
    try
    {
      if (home == null) home = Files.createTempDirectory("station").toFile();
      return home;
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private final BComponent root = new BComponent();
  private volatile boolean started;
  private volatile boolean steady;
  private static volatile Station current;
  private static File home;
}
