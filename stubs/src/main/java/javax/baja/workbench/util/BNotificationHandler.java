// Stand-in for the host: the Workbench agent that handles a notification type.
package javax.baja.workbench.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.BNotification;
import javax.baja.workbench.BWbShell;

public abstract class BNotificationHandler extends BObject
{
  public abstract void handle(BWbShell shell, BNotification notification, Context cx);
}
