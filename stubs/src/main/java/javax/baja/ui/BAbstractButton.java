// Stand-in for the host: a button; the user presses it through press().
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.event.BWidgetEvent;

public abstract class BAbstractButton extends BWidget
{
  public static final Topic actionPerformed = newTopic(0, null);

  /** The user presses the button: a disabled one ignores it, an enabled one fires actionPerformed. */
  public void press()
  {
    if (isEnabled()) fire(actionPerformed, new BWidgetEvent(0, this), null);
  }
}
