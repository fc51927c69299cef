// Stand-in for the host: registers the annotated type as an agent (view) on the named types.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AgentOn
{
  String[] types();
  String[] requiredPermissions() default {};
  Preference defaultAgent() default Preference.NONE;

  enum Preference { NONE, PREFERRED }
}
