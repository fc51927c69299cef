// Stand-in for the host: a runtime exception with a localizable message.
package javax.baja.sys;

public class LocalizableRuntimeException extends RuntimeException
{
}
