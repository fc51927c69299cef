// Stand-in for the host: a headless widget; it keeps its state and child widgets, nothing is drawn.
package javax.baja.ui;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Topic;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;

public class BWidget extends BComponent
{
  public static final Topic focusEvent = newTopic(0, null);
  public static final Topic keyEvent = newTopic(0, null);
  public static final Topic mouseEvent = newTopic(0, null);

  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /** The shell that holds this widget, or null. */
  public BWidgetShell getShell()
  {
    BComplex c = this;
    while (c != null && !(c instanceof BWidgetShell)) c = c.getParent();
    return (BWidgetShell) c;
  }

  protected void fireFocusEvent(BFocusEvent event) { fire(focusEvent, event, null); }
  protected void fireKeyEvent(BKeyEvent event) { fire(keyEvent, event, null); }
  protected void fireMouseEvent(BMouseEvent event) { fire(mouseEvent, event, null); }

  /** Puts the child in the named place, replacing the one there. */
  protected void setChild(String name, BWidget child)
  {
    if (get(name) != null) remove(name);
    add(name, child);
  }

  /** The texts this widget and its children show, one a line (what a console dialog prints). */
  public String getShownText()
  {
    StringBuilder text = new StringBuilder();
    for (BWidget child : getChildren(BWidget.class)) text.append(child.getShownText());
    return text.toString();
  }

  private boolean enabled = true;
}
