// Stand-in for the host: several generated properties.
package javax.baja.nre.annotations;

public @interface NiagaraProperties
{
  NiagaraProperty[] value() default {};
}
