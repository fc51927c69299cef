// Stand-in for the host: a view that lists components in a table (its model) and edits them (its controller).
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.workbench.view.BWbComponentView;

public abstract class BAbstractManager extends BWbComponentView
{
  protected abstract MgrModel makeModel();
  protected abstract MgrController makeController();
  protected abstract MgrLearn makeLearn();

  protected void doLoadValue(BObject value, Context cx)
  {
    model = makeModel();
    controller = makeController();
    makeLearn();
  }

  public MgrModel getModel() { return model; }
  public MgrController getController() { return controller; }

  /** The rows the user selected in the table. */
  public BComponent[] getSelection() { return selection; }
  public void select(BComponent... rows) { selection = rows; }

  private MgrModel model;
  private MgrController controller;
  private BComponent[] selection = new BComponent[0];
}
