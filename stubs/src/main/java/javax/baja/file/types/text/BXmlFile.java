// Stand-in for the host: an XML file, from a module's resources or the station's folder.
package javax.baja.file.types.text;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import javax.baja.sys.BObject;

public class BXmlFile extends BObject
{
  public BXmlFile(URL url) { this.url = url; }

  public BXmlFile(File file)
  {
    try
    {
      this.url = file.toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  public InputStream getInputStream() throws IOException { return url.openStream(); }

  public byte[] read() throws IOException
  {
    try (InputStream in = getInputStream()) { return in.readAllBytes(); }
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (!url.getProtocol().equals("file")) throw new IOException("read only: " + url);
    return Files.newOutputStream(new File(url.getPath()).toPath());
  }

  private final URL url;
}
