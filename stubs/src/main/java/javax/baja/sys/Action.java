// Stand-in for the host: an action slot.
package javax.baja.sys;

public interface Action extends Slot
{
}
