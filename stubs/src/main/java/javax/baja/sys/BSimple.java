// Stand-in for the host: an immutable value.
package javax.baja.sys;

public abstract class BSimple extends BValue
{
}
