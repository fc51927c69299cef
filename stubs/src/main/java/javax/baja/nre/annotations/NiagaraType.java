// Stand-in for the host: marks a host type (the host's slot generator is not rebuilt).
package javax.baja.nre.annotations;

public @interface NiagaraType
{
}
