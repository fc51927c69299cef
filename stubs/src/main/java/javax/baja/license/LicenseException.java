// Stand-in for the host: a missing or invalid licence.
package javax.baja.license;

public class LicenseException extends RuntimeException
{
  public LicenseException(String message) { super(message); }
}
