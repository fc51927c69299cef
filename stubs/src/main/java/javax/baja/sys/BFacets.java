// Stand-in for the host: an immutable map of names to values describing a slot.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.units.BUnit;

public final class BFacets extends BSimple
{
  private BFacets(Map<String, BObject> map) { this.map = map; }

  public static BFacets make(String name, BObject value) { return NULL.with(name, value); }
  public static BFacets make(String name, boolean value) { return make(name, BBoolean.make(value)); }
  public static BFacets make(String name, int value) { return make(name, BInteger.make(value)); }
  public static BFacets make(String n1, BObject v1, String n2, BObject v2) { return make(n1, v1).with(n2, v2); }
  public static BFacets make(BFacets base, String name, BObject value) { return orNull(base).with(name, value); }

  public static BFacets make(BFacets base, BFacets more)
  {
    BFacets f = orNull(base);
    for (Map.Entry<String, BObject> e : orNull(more).map.entrySet()) f = f.with(e.getKey(), e.getValue());
    return f;
  }

  public static BFacets makeInt(BUnit units, int min, int max)
  {
    return make(make(UNITS, units, MIN, BInteger.make(min)), MAX, BInteger.make(max));
  }

  public static BFacets makeNumeric(BUnit units, BNumber precision, BNumber min, BNumber max)
  {
    BFacets f = make(make(PRECISION, precision, MIN, min), MAX, max);
    return units == null ? f : make(f, UNITS, units);
  }

  public boolean getb(String name, boolean def)
  {
    BObject v = map.get(name);
    return v instanceof BBoolean ? ((BBoolean) v).getBoolean() : def;
  }

  private static BFacets orNull(BFacets f) { return f == null ? NULL : f; }

  private BFacets with(String name, BObject value)
  {
    Map<String, BObject> m = new LinkedHashMap<>(map);
    m.put(name, value);
    return new BFacets(m);
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }

  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String PRECISION = "precision";
  public static final String UNITS = "units";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  private final Map<String, BObject> map;
}
