// Stand-in for the host: a pane laying its children (added as slots) out in columns; the layout only matters when drawn.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane extends BWidget
{
  public BGridPane(int columns) {}

  public void setHalign(BHalign halign) {}
  public void setValign(BValign valign) {}
  public void setColumnGap(double gap) {}
  public void setRowGap(double gap) {}
}
