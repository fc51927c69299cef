/*
 * Registers a browser view, written in a JavaScript module, as an agent on
 * oasSmartRoomUtilities:OasSmartRoom components for users holding the listed permissions. Its
 * single instance answers getJsInfo with one fixed JsInfo naming that module and the build type
 * that bundles it.
 */
package com.branonor.smartroomutilities;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@NiagaraType(
        agent = @AgentOn(
                types = { "oasSmartRoomUtilities:OasSmartRoom" },
                requiredPermissions = { "ri" }
        )
)

@NiagaraSingleton
public class BOasSmartRoomView extends BSingleton implements BIJavaScript, BIFormFactorMax
{
    public static final BOasSmartRoomView INSTANCE = new BOasSmartRoomView();
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasSmartRoomView.class);

   private BOasSmartRoomView() {}

  public JsInfo getJsInfo(Context cx) { return jsInfo; }

  // Made once when the class loads and shared by every call, so the Context passed to getJsInfo
  // never changes the result.
  private static final JsInfo jsInfo =
    JsInfo.make(
      BOrd.make("module://oasSmartRoomUtilities/rc/OasSmartRoomView.js"),
      BOasSmartRoomViewJsBuild.TYPE);

}
