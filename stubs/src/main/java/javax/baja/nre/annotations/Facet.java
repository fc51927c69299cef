// Stand-in for the host: a facets expression of a generated slot.
package javax.baja.nre.annotations;

public @interface Facet
{
  String value();
}
