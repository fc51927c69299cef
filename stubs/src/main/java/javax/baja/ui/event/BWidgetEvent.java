// Stand-in for the host: an event fired by a widget.
package javax.baja.ui.event;

import javax.baja.sys.BStruct;
import javax.baja.ui.BWidget;

public class BWidgetEvent extends BStruct
{
  public BWidgetEvent() { this(0, null); }

  public BWidgetEvent(int id, BWidget widget)
  {
    this.id = id;
    this.widget = widget;
  }

  public int getId() { return id; }
  public BWidget getWidget() { return widget; }

  private final int id;
  private final BWidget widget;
}
