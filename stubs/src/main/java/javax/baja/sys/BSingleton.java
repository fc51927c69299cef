// Stand-in for the host: an object of which one instance is shared.
package javax.baja.sys;

public abstract class BSingleton extends BObject
{
}
