/*
 * Checks that a BOasSmartRoom lists BOasSmartRoomView among its agents, matched by agent type, and
 * that the view's JavaScript info carries an ord that resolves to an object.
 */
package com.branonor.smartroomutilities;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.navigation.BOasSmartRoom;

import java.util.Arrays;

import javax.baja.sys.Context;

import org.junit.jupiter.api.Test;

class BOasSmartRoomViewTest
{
  @Test
  void aSmartRoomOffersTheViewWhoseScriptIsInThePart()
  {
    assertTrue(Arrays.stream(new BOasSmartRoom().getAgents(Context.NULL).list())
      .anyMatch(agent -> agent.getAgentType() == BOasSmartRoomView.TYPE));
    assertNotNull(BOasSmartRoomView.INSTANCE.getJsInfo(Context.NULL).getJsOrd().get());
  }
}
