// Stand-in for the host: boots a station (a root with a Drivers folder), takes it to steady state and stops it.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.baja.sys.BComponent;
import javax.baja.util.BFolder;

public class Station
{
  public Station() { root.add("Drivers", new BFolder()); }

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
