// Stand-in for the host: one row of an edit dialog: a new or existing component and its cells.
package javax.baja.workbench.mgr;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class MgrEditRow
{
  MgrEditRow(MgrEdit edit, BComponent target, String name, boolean isNew)
  {
    this.edit = edit;
    this.target = target;
    this.name = name;
    this.isNew = isNew;
    for (MgrColumn column : edit.manager.getModel().getColumns()) cells.put(column, column.get(target));
  }

  public MgrEdit getEdit() { return edit; }
  public BComponent getTarget() { return target; }
  public String getName() { return name; }
  public boolean isNew() { return isNew; }
  public BValue getCell(MgrColumn column) { return cells.get(column); }
  public void setCell(MgrColumn column, BValue value) { cells.put(column, value); }

  void save() { cells.forEach((column, value) -> column.save(target, value)); }

  private final MgrEdit edit;
  private final BComponent target;
  private final String name;
  private final boolean isNew;
  private final Map<MgrColumn, BValue> cells = new LinkedHashMap<>();
}
