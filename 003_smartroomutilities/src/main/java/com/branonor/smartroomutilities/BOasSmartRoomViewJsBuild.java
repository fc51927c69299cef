/*
 * Declares the JavaScript build that BOasSmartRoomView names through TYPE: a singleton BJsBuild
 * with the id oasSmartRoomUtilities.
 */
package com.branonor.smartroomutilities;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

@NiagaraType
@NiagaraSingleton
public class BOasSmartRoomViewJsBuild extends BJsBuild
{
  ////////////////////////////////////////////////////////////////
  // BJsBuild
  ////////////////////////////////////////////////////////////////
  public static final BOasSmartRoomViewJsBuild INSTANCE = new BOasSmartRoomViewJsBuild();
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasSmartRoomViewJsBuild.class);

  public BOasSmartRoomViewJsBuild() {
      // The id and the module paths share the module name; the array holds only the minified built
      // bundle.
      super("oasSmartRoomUtilities", new BOrd[] {
          BOrd.make("module://oasSmartRoomUtilities/rc/oasSmartRoomUtilities.built.min.js")
    });
  }

}
