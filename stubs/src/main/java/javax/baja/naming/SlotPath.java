// Stand-in for the host: escapes names for slots ($xx for characters outside letters, digits and _).
package javax.baja.naming;

public final class SlotPath
{
  private SlotPath() {}

  public static String escape(String name)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      boolean plain = c < 128 && (Character.isLetter(c) || c == '_' || (Character.isDigit(c) && i > 0));
      if (plain) sb.append(c);
      else if (c < 256) sb.append(String.format("$%02x", (int) c));
      else sb.append(String.format("$u%04x", (int) c));
    }
    return sb.toString();
  }

  public static String unescape(String name)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c != '$') { sb.append(c); continue; }
      boolean wide = name.charAt(i + 1) == 'u';
      int start = wide ? i + 2 : i + 1;
      int end = start + (wide ? 4 : 2);
      sb.append((char) Integer.parseInt(name.substring(start, end), 16));
      i = end - 1;
    }
    return sb.toString();
  }
}
