// Stand-in for the host: the new and edit dialog of a manager, on the console.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.ui.BDialog;

import standin.Console;

public class MgrEdit
{
  public MgrEdit(BAbstractManager manager, String label)
  {
    this.manager = manager;
    this.label = label;
  }

  /** Where new rows are added: the container the manager shows. */
  public BComponent getAddContainer() { return (BComponent) manager.getCurrentValue(); }

  public void validate(MgrEditRow row) throws Exception {}

  void addRow(BComponent target, String name, boolean isNew) { rows.add(new MgrEditRow(this, target, name, isNew)); }

  /** Asks each row's editable cells on the console (a blank answer keeps the cell), then commits. */
  void open()
  {
    for (MgrEditRow row : rows)
      for (MgrColumn column : manager.getModel().getColumns())
      {
        if (!column.isEditable()) continue;
        String text = Console.ask(label + " " + row.getName() + ": " + column.getDisplayName() + " [" + row.getCell(column) + "]");
        if (text != null && !text.isBlank()) row.setCell(column, parse(row.getCell(column), text.trim()));
      }
    commit();
  }

  /** Validates every row, then writes the cells and adds the new rows through the model; a failure shows in an error dialog. */
  public void commit()
  {
    try
    {
      for (MgrEditRow row : rows) validate(row);
      List<MgrEditRow> added = new ArrayList<>();
      for (MgrEditRow row : rows)
      {
        row.save();
        if (row.isNew()) added.add(row);
      }
      if (!added.isEmpty()) manager.getModel().addInstances(added.toArray(new MgrEditRow[0]), null);
    }
    catch (Exception e)
    {
      BDialog.error(manager, label, e.getMessage());
    }
  }

  private static BValue parse(BValue cell, String text)
  {
    if (!(cell instanceof BDynamicEnum)) return BString.make(text);
    BEnumRange range = ((BDynamicEnum) cell).getRange();
    return BDynamicEnum.make(range.get(text).getOrdinal(), range);
  }

  final BAbstractManager manager;
  private final String label;
  private final List<MgrEditRow> rows = new ArrayList<>();
}
