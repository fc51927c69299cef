// Stand-in for the host: a file: ord query.
package javax.baja.file;

import javax.baja.naming.OrdQuery;

public class FilePath implements OrdQuery
{
  public FilePath(String body) { this.body = body; }

  public String getScheme() { return "file"; }
  public String getBody() { return body; }

  private final String body;
}
