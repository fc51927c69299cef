// Stand-in for the host: a column of a manager's table; bit 1 of its flags makes its cells editable in the edit dialog.
package javax.baja.workbench.mgr;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public abstract class MgrColumn
{
  public static final int EDITABLE = 1;

  protected MgrColumn(String displayName, int flags)
  {
    this.displayName = displayName;
    this.flags = flags;
  }

  public String getDisplayName() { return displayName; }
  public boolean isEditable() { return (flags & EDITABLE) != 0; }

  /** The cell of a component's row. */
  public abstract BValue get(BComponent component);

  /** Writes an edited cell back to the component; only property cells are written. */
  void save(BComponent component, BValue value) {}

  public static class Name extends MgrColumn
  {
    public Name() { super("Name", 0); }
    public BValue get(BComponent component) { return BString.make(String.valueOf(component.getName())); }
  }

  public static class Type extends MgrColumn
  {
    public Type() { super("Type", 0); }
    public BValue get(BComponent component) { return BString.make(component.getType().getTypeName()); }
  }

  public static class Prop extends MgrColumn
  {
    public Prop(Property property, int flags)
    {
      super(TextUtil.toFriendly(property.getName()), flags);
      this.property = property;
    }

    public BValue get(BComponent component) { return component.get(property); }

    void save(BComponent component, BValue value)
    {
      if (!value.equals(component.get(property))) component.set(property, value, null);
    }

    private final Property property;
  }

  private final String displayName;
  private final int flags;
}
