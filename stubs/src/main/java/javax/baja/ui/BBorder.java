// Stand-in for the host: a border around a pane (only drawn, so it keeps nothing).
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.sys.BSimple;

public final class BBorder extends BSimple
{
  public static BBorder make(double width, int style, BBrush brush) { return new BBorder(); }
}
