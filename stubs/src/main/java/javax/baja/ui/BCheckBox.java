// Stand-in for the host: a check box; pressing it toggles it before actionPerformed fires.
package javax.baja.ui;

public class BCheckBox extends BAbstractButton
{
  /**
   * The text is dropped, so this check box has no label, while a host check box keeps and shows
   * its text.
   */
  public BCheckBox(String text) {}

  public boolean isSelected() { return selected; }
  public boolean getSelected() { return selected; }
  public void setSelected(boolean selected) { this.selected = selected; }

  public void press()
  {
    if (isEnabled()) selected = !selected;
    super.press();
  }

  private boolean selected;
}
