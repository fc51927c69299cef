// Stand-in for the host: one tag of a generated enum.
package javax.baja.nre.annotations;

public @interface Range
{
  String value();
}
