// Stand-in for the host: a type that a manager can make new instances of.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public final class MgrTypeInfo
{
  private MgrTypeInfo(Type type) { this.type = type; }

  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }

  public static MgrTypeInfo[] makeArray(Type... types)
  {
    MgrTypeInfo[] infos = new MgrTypeInfo[types.length];
    for (int i = 0; i < types.length; i++) infos[i] = make(types[i]);
    return infos;
  }

  public Type getType() { return type; }

  public BComponent newInstance()
  {
    try
    {
      return (BComponent) type.getTypeClass().getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot make " + type, e);
    }
  }

  public String toString() { return type.getTypeName(); }

  private final Type type;
}
