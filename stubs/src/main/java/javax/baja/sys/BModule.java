// Stand-in for the host: the module that lists a type.
package javax.baja.sys;

public final class BModule
{
  BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  private final String name;
}
