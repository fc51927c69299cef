// Stand-in for the host: a numeric value.
package javax.baja.sys;

public abstract class BNumber extends BSimple
{
  public abstract double getDouble();

  public int getInt() { return (int) getDouble(); }
  public String toString() { return String.valueOf(getDouble()); }
  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BNumber) o).getDouble() == getDouble(); }
  public int hashCode() { return Double.hashCode(getDouble()); }
}
