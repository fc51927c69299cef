// Stand-in for the host: a key pressed in a widget.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BKeyEvent extends BInputEvent
{
  public BKeyEvent() { this(0, null, 0, 0, '\0'); }

  public BKeyEvent(int id, BWidget widget, int modifiers, int keyCode, char keyChar)
  {
    super(id, widget, modifiers);
    this.keyCode = keyCode;
    this.keyChar = keyChar;
  }

  public int getKeyCode() { return keyCode; }
  public char getKeyChar() { return keyChar; }

  private final int keyCode;
  private final char keyChar;
}
