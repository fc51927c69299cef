// Stand-in for the host: a modal dialog showing a widget with a row of answer buttons, on the console.
package com.tridium.ui;

import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BOptionDialog extends BDialog
{
  /**
   * Owner, icon and listener are ignored in this stub, unlike the host dialog, which uses them.
   */
  public BOptionDialog(BWidget owner, String title, BWidget content, int buttons, Object icon, Object listener)
  {
    this.title = title;
    this.content = content;
    this.buttons = buttons;
  }

  /** Placement and size only matter when drawn. */
  public void setBoundsCenteredOnOwner() {}
  public void setResizable(boolean resizable) {}

  /** Shows the dialog until an answer is read (modal), which becomes the result. */
  public void open()
  {
    showing = true;
    result = ask((title == null ? "" : title + "\n") + content.getShownText(), buttons);
    showing = false;
  }

  public int getResult() { return result; }
  public boolean isShowing() { return showing; }
  public void close() { showing = false; }

  private final String title;
  private final BWidget content;
  private final int buttons;
  private int result;
  private volatile boolean showing;
}
