// Stand-in for the host: the bundled files served in place of a module's JavaScript (the id names the bundle to the web server, not rebuilt here).
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;

public abstract class BJsBuild extends BSingleton
{
  protected BJsBuild(String id, BOrd[] files) {}
}
