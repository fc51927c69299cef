// Stand-in for the host: a Workbench view or field editor that loads a value, is edited and saves it.
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

public abstract class BWbPlugin extends BWidget
{
  public static final Action setModified = newAction(0, null);
  public static final Topic pluginModified = newTopic(0, null);

  /** Runs doLoadValue with the modified state locked; the plugin is then unmodified. */
  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    modifiedStateLocked = true;
    try
    {
      doLoadValue(value, cx);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("cannot load " + value, e);
    }
    finally
    {
      modifiedStateLocked = false;
      modified = false;
    }
  }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  public BObject saveValue() throws Exception { return saveValue(null); }

  /** Returns doSaveValue, which becomes the current value; the plugin is then unmodified. */
  public BObject saveValue(Context cx) throws Exception
  {
    value = doSaveValue(value, cx);
    modified = false;
    return value;
  }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  public void setReadonly(boolean readonly) { doSetReadonly(readonly); }

  protected void doSetReadonly(boolean readonly) {}

  /** Marks the plugin modified and fires pluginModified, unless the modified state is locked. */
  public void doSetModified()
  {
    if (modifiedStateLocked) return;
    modified = true;
    fire(pluginModified, new BWidgetEvent(0, this), null);
  }

  public boolean isModified() { return modified; }
  public boolean isModifiedStateLocked() { return modifiedStateLocked; }
  public BObject getCurrentValue() { return value; }
  public void setContent(BWidget content) { setChild("content", content); }

  private BObject value;
  private boolean modified;
  private boolean modifiedStateLocked;
}
