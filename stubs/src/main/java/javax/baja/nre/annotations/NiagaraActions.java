// Stand-in for the host: several generated actions.
package javax.baja.nre.annotations;

public @interface NiagaraActions
{
  NiagaraAction[] value();
}
