// Stand-in for the host: the common part of frozen and dynamic slots.
package javax.baja.sys;

abstract class SlotImpl implements Slot
{
  SlotImpl(int flags, BFacets facets)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    // frozen slots learn their name from the public static final field that holds them
    this.declaringClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
        .filter(c -> c != BComplex.class && !SlotImpl.class.isAssignableFrom(c)).findFirst().orElse(null));
  }

  SlotImpl(String name, int flags, BFacets facets)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.declaringClass = null;
  }

  public String getName()
  {
    if (name == null && declaringClass != null) Sys.loadType(declaringClass).slots();
    return name;
  }

  boolean isFrozen() { return declaringClass != null; }
  public boolean isProperty() { return this instanceof Property; }
  public Property asProperty() { return (Property) this; }

  /** Frozen slots of one name are the same slot, whichever class (base or override) declared them. */
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof Slot) || !isFrozen() || !((SlotImpl) o).isFrozen()) return false;
    return getClass() == o.getClass() && getName().equals(((SlotImpl) o).getName());
  }

  public int hashCode() { return String.valueOf(getName()).hashCode(); }
  public String toString() { return getName(); }

  String name;
  final int flags;
  final BFacets facets;
  final Class<?> declaringClass;
}
