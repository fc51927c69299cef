// Stand-in for the host: the JavaScript module of a web view and the build that bundles it.
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

public final class JsInfo
{
  private JsInfo(BOrd jsOrd, Type buildType)
  {
    this.jsOrd = jsOrd;
    this.buildType = buildType;
  }

  public static JsInfo make(BOrd jsOrd, Type buildType) { return new JsInfo(jsOrd, buildType); }

  public BOrd getJsOrd() { return jsOrd; }
  public Type getBuildType() { return buildType; }

  private final BOrd jsOrd;
  private final Type buildType;
}
