// Stand-in for the host: a key or mouse event with its modifier keys.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public abstract class BInputEvent extends BWidgetEvent
{
  protected BInputEvent(int id, BWidget widget, int modifiers)
  {
    super(id, widget);
    this.modifiers = modifiers;
  }

  public int getModifiers() { return modifiers; }

  private final int modifiers;
}
