// Stand-in for the host: declares a generated property.
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;

@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty
{
  String name();
  String type();
  String defaultValue();
  int flags() default 0;
  boolean override() default false;
  Facet[] facets() default {};
}
