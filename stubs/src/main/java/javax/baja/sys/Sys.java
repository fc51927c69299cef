// Stand-in for the host: the type registry, the station's state and the licence manager.
package javax.baja.sys;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.license.LicenseManager;

import standin.Station;

public final class Sys
{
  private Sys() {}

  public static Type loadType(Class<?> cls) { return TYPES.computeIfAbsent(cls, Type::new); }

  public static boolean isStationStarted() { return Station.current() != null && Station.current().isStarted(); }

  public static boolean atSteadyState() { return Station.current() != null && Station.current().isSteady(); }

  public static LicenseManager getLicenseManager() { return LICENSES; }

  private static final ConcurrentHashMap<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  private static final LicenseManager LICENSES = new LicenseManager();
}
