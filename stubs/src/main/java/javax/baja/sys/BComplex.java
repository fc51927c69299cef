// Stand-in for the host: a value made of slots (frozen from public static final fields, dynamic in components).
package javax.baja.sys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.util.BFormat;

public abstract class BComplex extends BValue
{
  protected static Property newProperty(int flags, BValue defaultValue, BFacets facets) { return new PropertyImpl(flags, defaultValue, facets); }
  protected static Property newProperty(int flags, boolean defaultValue, BFacets facets) { return newProperty(flags, BBoolean.make(defaultValue), facets); }
  protected static Property newProperty(int flags, int defaultValue, BFacets facets) { return newProperty(flags, BInteger.make(defaultValue), facets); }
  protected static Property newProperty(int flags, String defaultValue, BFacets facets) { return newProperty(flags, BString.make(defaultValue), facets); }
  protected static Action newAction(int flags, BFacets facets) { return new ActionImpl(flags, null, facets); }
  protected static Action newAction(int flags, BValue defaultArg, BFacets facets) { return new ActionImpl(flags, defaultArg, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new TopicImpl(flags, facets); }

  static final class Entry
  {
    Entry(SlotImpl slot, BValue value, int flags, BFacets facets) { this.slot = slot; this.value = value; this.flags = flags; this.facets = facets; }
    SlotImpl slot;
    BValue value;
    int flags;
    BFacets facets;
    BFormat displayName;
  }

  /** The slots of this instance, frozen ones first (each frozen BComplex default copied). */
  final synchronized Map<String, Entry> slotMap()
  {
    if (slots == null)
    {
      slots = new LinkedHashMap<>();
      for (SlotImpl s : Sys.loadType(getClass()).slots())
      {
        BValue v = s instanceof PropertyImpl && ((PropertyImpl) s).defaultValue != null ? ((PropertyImpl) s).defaultValue.newCopy() : null;
        slots.put(s.getName(), new Entry(s, v, s.flags, s.facets));
        adopt(s.getName(), v);
      }
    }
    return slots;
  }

  final synchronized Entry entry(String name) { return slotMap().get(name); }

  final synchronized List<Entry> entries() { return new ArrayList<>(slotMap().values()); }

  void adopt(String name, BValue v)
  {
    if (v instanceof BComplex)
    {
      ((BComplex) v).parent = this;
      ((BComplex) v).nameInParent = name;
    }
  }

  public BComplex getParent() { return parent; }
  public String getName() { return nameInParent; }
  public Property getPropertyInParent() { return parent == null ? null : parent.getProperty(nameInParent); }

  public BComponent getParentComponent()
  {
    BComplex p = parent;
    while (p != null && !(p instanceof BComponent)) p = p.parent;
    return (BComponent) p;
  }

  public String getDisplayName(Context cx)
  {
    Entry e = parent == null ? null : parent.entry(nameInParent);
    if (e != null && e.displayName != null) return e.displayName.toString();
    return nameInParent == null ? getType().getTypeName() : nameInParent;
  }

  public Slot getSlot(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.slot;
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property) s : null;
  }

  public Property[] getDynamicPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    for (Entry e : entries()) if (!e.slot.isFrozen() && e.slot instanceof Property) list.add((Property) e.slot);
    return list.toArray(new Property[0]);
  }

  public BValue get(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.value;
  }

  public BValue get(Property property) { return get(property.getName()); }
  public String getString(Property property) { return ((BString) get(property)).getString(); }
  public boolean getBoolean(Property property) { return ((BBoolean) get(property)).getBoolean(); }
  public int getInt(Property property) { return ((BInteger) get(property)).getInt(); }

  public void set(Property property, BValue value) { set(property, value, null); }
  public void set(String name, BValue value) { set(name, value, null); }
  public void set(String name, BValue value, Context cx) { set(getProperty(name), value, cx); }
  public void setString(Property property, String v, Context cx) { set(property, BString.make(v), cx); }
  public void setBoolean(Property property, boolean v, Context cx) { set(property, BBoolean.make(v), cx); }
  public void setInt(Property property, int v, Context cx) { set(property, BInteger.make(v), cx); }

  /** Stores the value and tells the nearest component (changes inside a struct reach the component holding it); an equal simple value changes nothing. */
  public void set(Property property, BValue value, Context cx)
  {
    Entry e = property == null ? null : entry(property.getName());
    if (e == null || !(e.slot instanceof Property)) throw new IllegalArgumentException("no property " + property + " in " + getType());
    BValue old = e.value;
    if (old instanceof BSimple && old.equals(value)) return;
    e.value = value;
    if (old != value)
    {
      if (old instanceof BComplex) ((BComplex) old).removed();
      adopt(e.slot.getName(), value);
      if (value instanceof BComplex) mounted((BComplex) value);
    }
    fireChanged((Property) e.slot, cx);
  }

  /** A complex value was placed in a slot of this one. */
  void mounted(BComplex child) {}

  /** This complex was taken out of its slot. */
  void removed() { parent = null; }

  void fireChanged(Property property, Context cx)
  {
    Property inParent = getPropertyInParent();
    if (inParent != null) parent.fireChanged(inParent, cx);
  }

  public int getFlags(Slot slot)
  {
    Entry e = entry(slot.getName());
    return e == null ? 0 : e.flags;
  }

  /**
   * This stub only stores the new flags and raises no event, whereas the host's components report
   * flag changes through a flagsChanged callback.
   */
  public void setFlags(Slot slot, int flags) { entry(slot.getName()).flags = flags; }

  public BFacets getSlotFacets(Slot slot)
  {
    Entry e = entry(slot.getName());
    return e == null ? BFacets.NULL : e.facets;
  }

  /**
   * Likewise the host reports facet changes through facetsChanged; here the facets are only
   * stored, with null turned into BFacets.NULL.
   */
  public void setFacets(Slot slot, BFacets facets) { entry(slot.getName()).facets = facets == null ? BFacets.NULL : facets; }

  /** A new instance of the same class holding copies of every property. */
  public BValue newCopy()
  {
    try
    {
      java.lang.reflect.Constructor<? extends BComplex> c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      BComplex copy = c.newInstance();
      for (Entry e : entries())
      {
        if (!(e.slot instanceof Property)) continue;
        BValue v = e.value == null ? null : e.value.newCopy();
        if (e.slot.isFrozen())
        {
          Entry ce = copy.entry(e.slot.getName());
          ce.value = v;
          ce.flags = e.flags;
          ce.facets = e.facets;
          copy.adopt(e.slot.getName(), v);
        }
        else
          ((BComponent) copy).add(e.slot.getName(), v, e.flags, e.facets, Context.copying);
      }
      return copy;
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IllegalStateException("cannot copy " + getType(), ex);
    }
  }

  public String toString() { return getType() + (nameInParent == null ? "" : " " + nameInParent); }

  Map<String, Entry> slots;
  BComplex parent;
  String nameInParent;
}
