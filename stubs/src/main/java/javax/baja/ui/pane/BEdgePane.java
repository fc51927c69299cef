// Stand-in for the host: a pane with a widget at the top, centre and bottom.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane extends BWidget
{
  public void setTop(BWidget top) { setChild("top", top); }
  public void setCenter(BWidget center) { setChild("center", center); }
  public void setBottom(BWidget bottom) { setChild("bottom", bottom); }
}
