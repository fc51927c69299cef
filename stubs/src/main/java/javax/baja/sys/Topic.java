// Stand-in for the host: a topic slot, an event that a component fires.
package javax.baja.sys;

public interface Topic extends Slot
{
}
