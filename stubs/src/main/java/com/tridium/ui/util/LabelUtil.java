// Stand-in for the host: puts a label and its widget side by side in a grid.
package com.tridium.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;

public final class LabelUtil
{
  private LabelUtil() {}

  public static void addLabelWidgetPair(BGridPane grid, String label, BWidget widget)
  {
    grid.add(null, new BLabel(label));
    grid.add(null, widget);
  }
}
