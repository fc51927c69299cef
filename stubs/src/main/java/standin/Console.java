// Stand-in for the host: the console on which the headless Workbench's dialogs print and read the user's answers.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public final class Console
{
  private Console() {}

  /** Prints the prompt and reads one line of standard input; null at its end. */
  public static synchronized String ask(String prompt)
  {
    System.out.println(prompt);
    try
    {
      if (in != System.in)
      {
        in = System.in;
        reader = new BufferedReader(new InputStreamReader(in));
      }
      return reader.readLine();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static InputStream in;
  private static BufferedReader reader;
}
