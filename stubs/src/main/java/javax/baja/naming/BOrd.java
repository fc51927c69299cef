// Stand-in for the host: an object name made of queries (station:, slot:, module://, file:, local:).
package javax.baja.naming;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.file.types.text.BXmlFile;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

import standin.Station;

public final class BOrd extends BSimple
{
  private BOrd(String s) { this.s = s; }

  public static BOrd make(String s) { return s.equals("null") ? NULL : new BOrd(s); }

  public OrdQuery[] parse()
  {
    List<OrdQuery> list = new ArrayList<>();
    for (String part : s.split("\\|"))
    {
      int colon = part.indexOf(':');
      String scheme = colon < 0 ? part : part.substring(0, colon);
      String body = colon < 0 ? "" : part.substring(colon + 1);
      list.add(scheme.equals("file") ? new FilePath(body) : new OrdQuery()
      {
        public String getScheme() { return scheme; }
        public String getBody() { return body; }
      });
    }
    return list.toArray(new OrdQuery[0]);
  }

  public BObject get() { return resolve(null).get(); }

  /** Slot paths walk from the station root of base (or of the running station). */
  public OrdTarget resolve(BObject base)
  {
    if (this == NULL) throw new IllegalStateException("null ord");
    BObject target = null;
    for (OrdQuery q : parse())
    {
      switch (q.getScheme())
      {
        case "local": case "station":
          break;
        case "slot":
          target = walk(root(base), q.getBody());
          break;
        case "module":
          String path = q.getBody().replaceFirst("^//[^/]+/", "");
          URL url = BOrd.class.getClassLoader().getResource(path);
          if (url == null) throw new IllegalStateException("no module resource " + q.getBody());
          target = new BXmlFile(url);
          break;
        case "file":
          target = BFileSystem.INSTANCE.makeFile((FilePath) q);
          break;
        default:
          // An unknown scheme gives IllegalStateException here, where the host throws
          // UnknownSchemeException.
          throw new IllegalStateException("unknown scheme in " + s);
      }
    }
    if (target == null) throw new IllegalStateException("cannot resolve " + s);
    return new OrdTarget(this, target);
  }

  private static BComplex root(BObject base)
  {
    BComplex c = base instanceof BComplex ? (BComplex) base : Station.current().getRoot();
    while (c.getParent() != null) c = c.getParent();
    return c;
  }

  private BObject walk(BComplex from, String path)
  {
    BObject at = from;
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      at = at instanceof BComplex ? ((BComplex) at).get(name) : null;
      // A missing slot gives IllegalStateException here, unlike the host, which throws
      // UnresolvedException.
      if (at == null) throw new IllegalStateException("cannot resolve " + s);
    }
    return at;
  }

  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  private final String s;
}
