// Stand-in for the host: a save refused; a silent one is not reported again by the shell.
package javax.baja.workbench;

public class CannotSaveException extends Exception
{
  public CannotSaveException() {}

  public CannotSaveException(String message) { super(message); }

  public boolean isSilent() { return silent; }
  public void setSilent(boolean silent) { this.silent = silent; }

  private boolean silent;
}
