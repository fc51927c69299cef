// Stand-in for the host: the range of a generated enum.
package javax.baja.nre.annotations;

public @interface NiagaraEnum
{
  Range[] range();
}
