// Stand-in for the host: the commands of a manager.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.ui.Command;

import standin.Console;

public abstract class MgrController
{
  public interface IMgrCommand extends Command {}

  protected MgrController(BAbstractManager manager) { this.manager = manager; }

  protected abstract IMgrCommand[] makeCommands();

  public MgrEdit makeEdit(String label) { return new MgrEdit(manager, label); }

  public final IMgrCommand newCommand = this::newComponents;
  public final IMgrCommand edit = this::editSelection;

  /** Asks how many components of the model's new type to add, then opens the edit dialog on them. */
  private void newComponents()
  {
    MgrTypeInfo type = manager.getModel().getNewTypes()[0];
    String count = Console.ask("New " + type + ": how many?");
    if (count == null || count.isBlank()) return;
    MgrEdit edit = makeEdit("New");
    BComponent container = edit.getAddContainer();
    String base = type.getType().getTypeName();
    int n = 0;
    for (int i = 0; i < Integer.parseInt(count.trim()); i++)
    {
      do n++; while (container.get(base + n) != null);
      edit.addRow(type.newInstance(), base + n, true);
    }
    edit.open();
  }

  /** Opens the edit dialog on the selected rows. */
  private void editSelection()
  {
    BComponent[] selection = manager.getSelection();
    if (selection.length == 0) return;
    MgrEdit edit = makeEdit("Edit");
    for (BComponent row : selection) edit.addRow(row, row.getName(), false);
    edit.open();
  }

  private final BAbstractManager manager;
}
