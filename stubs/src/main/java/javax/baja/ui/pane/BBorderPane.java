// Stand-in for the host: a pane around one widget; border, fill and spacing only matter when drawn.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane extends BWidget
{
  public BBorderPane() {}

  public BBorderPane(BWidget content) { setChild("content", content); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { this(content); }

  public void setBorder(BBorder border) {}
  public void setFill(BBrush fill) {}
  public void setMargin(BInsets margin) {}
  public void setPadding(BInsets padding) {}
}
