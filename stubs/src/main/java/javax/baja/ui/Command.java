// Stand-in for the host: a user command (menu item or tool bar button).
package javax.baja.ui;

public interface Command
{
  void invoke();
}
