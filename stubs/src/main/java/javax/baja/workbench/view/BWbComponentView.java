// Stand-in for the host: a Workbench view of a component.
package javax.baja.workbench.view;

import javax.baja.workbench.BWbPlugin;

public abstract class BWbComponentView extends BWbPlugin
{
}
