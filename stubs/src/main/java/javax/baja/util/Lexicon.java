// Stand-in for the host: a module's texts from <module>.lexicon on the class path.
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Lexicon
{
  private Lexicon(Properties texts) { this.texts = texts; }

  public static Lexicon make(String module)
  {
    Properties texts = new Properties();
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon"))
    {
      if (in != null) texts.load(in);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("cannot read lexicon " + module, e);
    }
    return new Lexicon(texts);
  }

  public String getText(String key) { return texts.getProperty(key, key); }

  private final Properties texts;
}
