// Stand-in for the host: declares a generated action.
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;

@Repeatable(NiagaraActions.class)
public @interface NiagaraAction
{
  String name();
  int flags() default 0;
  String parameterType() default "";
  String defaultValue() default "";
}
