// Stand-in for the host: a text label.
package javax.baja.ui;

import javax.baja.ui.enums.BHalign;

public class BLabel extends BWidget
{
  public BLabel(String text) { this.text = text; }

  /** Alignment only matters when drawn. */
  public void setHalign(BHalign halign) {}

  public String getShownText() { return text + "\n"; }

  private final String text;
}
