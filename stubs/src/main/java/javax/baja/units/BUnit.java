// Stand-in for the host: a unit of measure, by name.
package javax.baja.units;

import javax.baja.sys.BSimple;

public final class BUnit extends BSimple
{
  private BUnit(String name) { this.name = name; }

  public static BUnit getUnit(String name) { return new BUnit(name); }

  public boolean equals(Object o) { return o instanceof BUnit && ((BUnit) o).name.equals(name); }
  public int hashCode() { return name.hashCode(); }
  public String toString() { return name; }

  private final String name;
}
