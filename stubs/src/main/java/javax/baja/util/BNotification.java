// Stand-in for the host: a notification raised from the station; it goes to every open Workbench shell, else it is logged.
package javax.baja.util;

import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbShell;

public class BNotification extends BComponent
{
  public void raise(boolean async)
  {
    BWbShell[] shells = BWbShell.getOpenShells();
    for (BWbShell shell : shells) shell.receive(this, async);
    if (shells.length > 0) return;
    StringBuilder text = new StringBuilder(getType().getTypeName());
    for (Property p : getDynamicPropertiesArray()) text.append(' ').append(p.getName()).append('=').append(get(p));
    Logger.getLogger("sys.notification").info(text.toString());
  }
}
