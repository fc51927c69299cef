package com.branonor.smartroomutilities;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.navigation.BOasSmartRoom;

import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.web.js.JsInfo;

import org.junit.jupiter.api.Test;

class BOasSmartRoomViewTest
{
  @Test
  void aSmartRoomOffersTheViewWhoseFilesAreInThePart()
  {
    assertTrue(Arrays.stream(new BOasSmartRoom().getAgents(Context.NULL).list())
      .anyMatch(agent -> agent.getAgentType() == BOasSmartRoomView.TYPE));

    JsInfo info = BOasSmartRoomView.INSTANCE.getJsInfo(Context.NULL);
    assertNotNull(info.getJsOrd().get());
    assertEquals(BOasSmartRoomViewJsBuild.TYPE, info.getBuildType());
    for (BOrd file : BOasSmartRoomViewJsBuild.INSTANCE.getFiles()) assertNotNull(file.get());
  }
}
