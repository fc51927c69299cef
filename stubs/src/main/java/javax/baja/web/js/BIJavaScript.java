// Stand-in for the host: an object that the browser shows with a JavaScript module.
package javax.baja.web.js;

import javax.baja.sys.Context;

public interface BIJavaScript
{
  JsInfo getJsInfo(Context cx);
}
