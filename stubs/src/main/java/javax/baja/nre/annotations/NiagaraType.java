// Stand-in for the host: marks a host type (the host's slot generator is not rebuilt); agent registers it as a view of other types.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraType
{
  AgentOn[] agent() default {};
}
