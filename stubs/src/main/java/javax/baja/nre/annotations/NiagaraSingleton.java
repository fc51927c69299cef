// Stand-in for the host: marks a type whose one INSTANCE is shared (the host's slot generator is not rebuilt).
package javax.baja.nre.annotations;

public @interface NiagaraSingleton
{
}
