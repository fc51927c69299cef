// Stand-in for the host: a multi-line text pane.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BTextEditorPane extends BWidget
{
  /**
   * Rows, columns and the editable flag are ignored here; the host pane keeps them.
   */
  public BTextEditorPane(String text, int rows, int columns, boolean editable) { this.text = text; }

  public void setText(String text) { this.text = text; }

  public String getShownText() { return text; }

  private String text;
}
