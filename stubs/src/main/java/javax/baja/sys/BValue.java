// Stand-in for the host: a value that a property can hold.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  /** A copy that can be stored in another slot; simples are immutable and shared. */
  public BValue newCopy() { return this; }
}
