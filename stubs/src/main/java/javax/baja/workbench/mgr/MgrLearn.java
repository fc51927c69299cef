// Stand-in for the host: the discovery side of a manager (no discovery job runs in the stand-in).
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;

public abstract class MgrLearn
{
  protected MgrLearn(BAbstractManager manager) { this.manager = manager; }

  protected abstract MgrColumn[] makeColumns();
  public abstract void toRow(Object discovery, MgrEditRow row) throws Exception;
  public abstract MgrTypeInfo[] toTypes(Object discovery) throws Exception;

  /** The row's component that matches the discovery, or null. */
  public BComponent getExisting(Object discovery)
  {
    for (BComponent row : manager.getModel().getRows()) if (isExisting(discovery, row)) return row;
    return null;
  }

  public boolean isExisting(Object discovery, BComponent component) { return false; }

  public void jobComplete(BJob job) {}

  private final BAbstractManager manager;
}
