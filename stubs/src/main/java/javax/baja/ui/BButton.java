// Stand-in for the host: a push button.
package javax.baja.ui;

public class BButton extends BAbstractButton
{
  /**
   * The text is dropped, so this button has no label, while a host button keeps and shows its
   * text.
   */
  public BButton(String text) {}
}
