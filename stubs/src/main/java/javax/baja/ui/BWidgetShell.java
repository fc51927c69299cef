// Stand-in for the host: the top widget of a window.
package javax.baja.ui;

public abstract class BWidgetShell extends BWidget
{
}
