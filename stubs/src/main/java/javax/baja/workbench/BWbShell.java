// Stand-in for the host: a headless Workbench window showing one view; it also receives the station's notifications.
package javax.baja.workbench;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.baja.agent.AgentInfo;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.util.BNotification;
import javax.baja.workbench.util.BNotificationHandler;
import javax.baja.workbench.view.BWbComponentView;

public class BWbShell extends BWidgetShell
{
  /** A shell is open from its creation until close(). */
  public BWbShell() { OPEN.add(this); }

  public void close() { OPEN.remove(this); }

  public static BWbShell[] getOpenShells() { return OPEN.toArray(new BWbShell[0]); }

  /** Shows the component in its default view: the first view among the agents registered on its type. */
  public BWbComponentView open(BComponent component)
  {
    for (AgentInfo agent : component.getAgents(null).list())
    {
      if (!agent.getAgentType().is(Sys.loadType(BWbComponentView.class))) continue;
      BWbComponentView view = (BWbComponentView) make(agent.getAgentType());
      setChild("view", view);
      view.loadValue(component, null);
      return view;
    }
    throw new IllegalArgumentException("no view on " + component.getType());
  }

  public BWbComponentView getActiveView() { return (BWbComponentView) get("view"); }

  public OrdTarget getActiveOrdTarget()
  {
    BComponent component = (BComponent) getActiveView().getCurrentValue();
    return component.getOrdInSession().resolve(component);
  }

  /** Saves the active view when it is modified; a refused save is reported unless silent. */
  public Command getSaveCommand()
  {
    return () -> {
      if (getActiveView() == null || !getActiveView().isModified()) return;
      try
      {
        getActiveView().saveValue(null);
      }
      catch (Exception e)
      {
        if (!(e instanceof CannotSaveException && ((CannotSaveException) e).isSilent())) BDialog.error(this, "Cannot save", String.valueOf(e.getMessage()));
      }
    };
  }

  /** Opens the active view's component again, in a new view loaded from it. */
  public Command getRefreshCommand() { return () -> open((BComponent) getActiveView().getCurrentValue()); }

  /** Hands the notification to the handler agent registered on its type: at once, or on the Workbench thread when async. */
  public void receive(BNotification notification, boolean async)
  {
    if (async)
    {
      UI.execute(() -> receive(notification, false));
      return;
    }
    for (AgentInfo agent : notification.getAgents(null).list())
    {
      if (!agent.getAgentType().is(Sys.loadType(BNotificationHandler.class))) continue;
      ((BNotificationHandler) make(agent.getAgentType())).handle(this, notification, null);
      return;
    }
  }

  private static Object make(Type type)
  {
    try
    {
      return type.getTypeClass().getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot make " + type, e);
    }
  }

  private static final List<BWbShell> OPEN = new CopyOnWriteArrayList<>();
  private static final ExecutorService UI = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "workbench");
    t.setDaemon(true);
    return t;
  });
}
