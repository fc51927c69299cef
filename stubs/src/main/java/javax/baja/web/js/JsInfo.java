// Stand-in for the host: the JavaScript module of a web view and the build that bundles it.
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

public final class JsInfo
{
  private JsInfo(BOrd jsOrd) { this.jsOrd = jsOrd; }

  public static JsInfo make(BOrd jsOrd, Type buildType) { return new JsInfo(jsOrd); }

  public BOrd getJsOrd() { return jsOrd; }

  private final BOrd jsOrd;
}
