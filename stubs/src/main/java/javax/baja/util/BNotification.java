// Stand-in for the host: a notification raised from the station; with no Workbench open it is logged.
package javax.baja.util;

import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BNotification extends BComponent
{
  public void raise(boolean async)
  {
    StringBuilder text = new StringBuilder(getType().getTypeName());
    for (Property p : getDynamicPropertiesArray()) text.append(' ').append(p.getName()).append('=').append(get(p));
    Logger.getLogger("sys.notification").info(text.toString());
  }
}
