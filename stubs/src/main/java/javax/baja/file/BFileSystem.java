// Stand-in for the host: the station's files, kept under the station's folder.
package javax.baja.file;

import java.io.File;

import javax.baja.file.types.text.BXmlFile;

import standin.Station;

public final class BFileSystem
{
  private BFileSystem() {}

  public BXmlFile makeFile(FilePath path)
  {
    File file = new File(Station.home(), path.getBody().replaceFirst("^[~^/]+", ""));
    file.getParentFile().mkdirs();
    return new BXmlFile(file);
  }

  public static final BFileSystem INSTANCE = new BFileSystem();
}
