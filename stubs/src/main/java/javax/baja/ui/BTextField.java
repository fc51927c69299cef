// Stand-in for the host: a one-line text field; the user types through enterText().
package javax.baja.ui;

import com.tridium.ui.util.ValidatingTextController;

import javax.baja.sys.Topic;
import javax.baja.ui.event.BWidgetEvent;

public class BTextField extends BWidget
{
  public static final Topic textModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);

  public BTextField(String text, int columns) { this.text = text; }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  public boolean isEditable() { return editable; }
  public void setEditable(boolean editable) { this.editable = editable; }
  public void setController(ValidatingTextController controller) { this.controller = controller; }

  /** The user edits the field to read text: refused when not editable or when the controller rejects it, else textModified fires. */
  public boolean enterText(String text)
  {
    if (!editable || controller != null && !controller.accepts(text)) return false;
    this.text = text;
    fire(textModified, new BWidgetEvent(0, this), null);
    return true;
  }

  private String text;
  private boolean editable = true;
  private ValidatingTextController controller;
}
