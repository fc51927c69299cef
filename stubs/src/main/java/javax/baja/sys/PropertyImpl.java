// Stand-in for the host: a frozen or dynamic property slot.
package javax.baja.sys;

final class PropertyImpl extends SlotImpl implements Property
{
  PropertyImpl(int flags, BValue defaultValue, BFacets facets)
  {
    super(flags, facets);
    this.defaultValue = defaultValue;
    this.owner = null;
  }

  PropertyImpl(String name, int flags, BFacets facets, BComplex owner)
  {
    super(name, flags, facets);
    this.defaultValue = null;
    this.owner = owner;
  }

  public Type getType()
  {
    BValue v = owner == null ? defaultValue : owner.get(this);
    return v == null ? null : v.getType();
  }

  public BFacets getFacets() { return owner == null ? facets : owner.getSlotFacets(this); }

  final BValue defaultValue;
  final BComplex owner;
}
