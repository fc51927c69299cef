// Stand-in for the host: a named slot of a complex (property or action).
package javax.baja.sys;

public interface Slot
{
  String getName();
  boolean isProperty();
  Property asProperty();
}
