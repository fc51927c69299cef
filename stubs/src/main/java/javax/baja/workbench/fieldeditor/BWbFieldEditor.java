// Stand-in for the host: a Workbench editor of one value.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Topic;
import javax.baja.workbench.BWbPlugin;

public abstract class BWbFieldEditor extends BWbPlugin
{
  public static final Topic actionPerformed = newTopic(0, null);
}
