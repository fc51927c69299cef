// Stand-in for the host: IPv4 address checks.
package com.tridium.nre.util;

public final class IPAddressUtil
{
  private IPAddressUtil() {}

  /** Four dotted decimals 0..255, nothing else. */
  public static boolean isIpv4Address(String s)
  {
    return s != null && s.matches("\\d{1,3}(\\.\\d{1,3}){3}") && java.util.Arrays.stream(s.split("\\.")).allMatch(p -> Integer.parseInt(p) <= 255);
  }

  /** An IPv4 address whose bits are ones followed by zeros. */
  public static boolean isIpv4SubnetMask(String s)
  {
    if (!isIpv4Address(s)) return false;
    long bits = 0;
    for (String p : s.split("\\.")) bits = bits << 8 | Integer.parseInt(p);
    long inverted = ~bits & 0xFFFFFFFFL;
    return (inverted & (inverted + 1)) == 0;
  }
}
