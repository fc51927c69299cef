// Stand-in for the host: a complex value with frozen properties only.
package javax.baja.sys;

public class BStruct extends BComplex
{
}
