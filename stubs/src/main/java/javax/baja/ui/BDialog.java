// Stand-in for the host: dialogs on the console; they print their text and read the answer from standard input.
package javax.baja.ui;

import java.util.List;

import standin.Console;

public class BDialog extends BWidget
{
  public static void error(BWidget owner, String message) { error(owner, "Error", message); }

  public static void error(BWidget owner, String title, String message) { System.out.println(title + ": " + message); }

  public static int confirm(BWidget owner, String title, String message, int buttons) { return ask(title + "\n" + message, buttons); }

  /** Prints the text and the offered answers (ok 1, cancel 2, yes 4, no 8) until one is read; 0 at the end of the input. */
  protected static int ask(String text, int buttons)
  {
    StringBuilder offered = new StringBuilder();
    for (int i = 0; i < ANSWERS.size(); i++) if ((buttons & 1 << i) != 0) offered.append(offered.length() == 0 ? "" : "/").append(ANSWERS.get(i));
    while (true)
    {
      String answer = Console.ask(text + "\n[" + offered + "]");
      if (answer == null) return 0;
      int i = ANSWERS.indexOf(answer.trim().toLowerCase());
      if (i >= 0 && (buttons & 1 << i) != 0) return 1 << i;
    }
  }

  private static final List<String> ANSWERS = List.of("ok", "cancel", "yes", "no");
}
