// Stand-in for the host: the handle of an asynchronous call.
package javax.baja.util;

public interface IFuture
{
}
