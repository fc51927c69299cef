// Stand-in for the host: a manager's table: its columns, and as rows the components of its new types in the shown container.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;

public abstract class MgrModel
{
  protected MgrModel(BAbstractManager manager) { this.manager = manager; }

  protected abstract MgrColumn[] makeColumns();
  public abstract MgrTypeInfo[] getNewTypes();
  public abstract CommandArtifact addInstances(MgrEditRow[] rows, Context cx) throws Exception;

  public synchronized MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  public BComponent[] getRows()
  {
    List<BComponent> rows = new ArrayList<>();
    for (BComponent child : ((BComponent) manager.getCurrentValue()).getChildren(BComponent.class))
      if (Arrays.stream(getNewTypes()).anyMatch(type -> child.getType().is(type.getType()))) rows.add(child);
    return rows.toArray(new BComponent[0]);
  }

  final BAbstractManager manager;
  private MgrColumn[] columns;
}
