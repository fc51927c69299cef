// Stand-in for the host: a turn of the mouse wheel over a widget.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BMouseWheelEvent extends BMouseEvent
{
  public BMouseWheelEvent(int id, BWidget widget, int modifiers, double x, double y, int clickCount, boolean popupTrigger, int wheelRotation)
  {
    super(id, widget, modifiers, x, y, clickCount, popupTrigger);
    this.wheelRotation = wheelRotation;
  }

  public int getWheelRotation() { return wheelRotation; }

  private final int wheelRotation;
}
