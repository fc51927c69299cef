// Stand-in for the host: a property slot.
package javax.baja.sys;

public interface Property extends Slot
{
  /** The declared type of a frozen property, the current value's type of a dynamic one. */
  Type getType();

  /** The declared facets of a frozen property, the current facets of a dynamic one. */
  BFacets getFacets();
}
