// Stand-in for the host: the answer of doCheckLink.
package javax.baja.sys;

public final class LinkCheck
{
  private LinkCheck(String invalidReason) { this.invalidReason = invalidReason; }

  public static LinkCheck makeValid() { return new LinkCheck(null); }
  public static LinkCheck makeInvalid(String reason) { return new LinkCheck(reason); }

  public boolean isValid() { return invalidReason == null; }
  public String getInvalidReason() { return invalidReason; }

  private final String invalidReason;
}
