// Stand-in for the host: text helpers.
package javax.baja.nre.util;

public final class TextUtil
{
  private TextUtil() {}

  /** "heatArea1" gives "Heat Area1": capital first letter, a space before each capital that follows a small letter. */
  public static String toFriendly(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (i == 0) c = Character.toUpperCase(c);
      else if (Character.isUpperCase(c) && Character.isLowerCase(s.charAt(i - 1))) sb.append(' ');
      sb.append(c);
    }
    return sb.toString();
  }
}
