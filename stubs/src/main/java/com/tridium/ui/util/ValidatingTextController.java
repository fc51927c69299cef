// Stand-in for the host: a text field controller that lets through only text that valid accepts.
package com.tridium.ui.util;

public abstract class ValidatingTextController
{
  protected abstract boolean valid(String text);

  /** Whether the field may take this text as the user types it. */
  public boolean accepts(String text) { return valid(text); }
}
