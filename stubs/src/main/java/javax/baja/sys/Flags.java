// Stand-in for the host: slot flags.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int HIDDEN = 4;
  public static final int SUMMARY = 8;
  public static final int ASYNC = 16;

  public static boolean isReadonly(BComplex owner, Slot slot) { return (owner.getFlags(slot) & READONLY) != 0; }
}
