// Stand-in for the host: an enum whose range is the subclass's public static final instances.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public String getTag() { return getRange().getTag(ordinal); }

  public BEnumRange getRange()
  {
    List<BEnum> values = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    for (Field f : getClass().getDeclaredFields())
    {
      try
      {
        if (f.getType() == getClass() && Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())
          && f.get(null) != null && !values.contains(f.get(null)))
        {
          values.add((BEnum) f.get(null));
          tags.add(f.getName());
        }
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return BEnumRange.make(values, tags);
  }

  private final int ordinal;
}
