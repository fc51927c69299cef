// Stand-in for the host's licence manager: there is no licence server here, so every feature is refused.
package javax.baja.license;

public final class LicenseManager
{
  public Feature getFeature(String vendor, String feature)
  {
    throw new LicenseException("no licence for " + vendor + ":" + feature);
  }
}
