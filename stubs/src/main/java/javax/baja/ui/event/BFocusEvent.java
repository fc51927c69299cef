// Stand-in for the host: a widget gained or lost the focus.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BFocusEvent extends BWidgetEvent
{
  public BFocusEvent() { this(0, null, false); }

  public BFocusEvent(int id, BWidget widget, boolean temporary)
  {
    super(id, widget);
    this.temporary = temporary;
  }

  public boolean isTemporary() { return temporary; }

  private final boolean temporary;
}
