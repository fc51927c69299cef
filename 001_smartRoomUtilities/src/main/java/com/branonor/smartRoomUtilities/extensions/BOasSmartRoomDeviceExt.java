/*
 * Adds SmartRoom behaviour to a device: its agent list puts any wire sheet view on top, and a
 * private routine deletes a virtual room on the web server. The delete runs on a new thread, and
 * on success it clears the heat area's IO device type and id.
 */
package com.branonor.smartRoomUtilities.extensions;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.driver.BDeviceExt;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.wiresheet.BWireSheet;

@NiagaraType
public class BOasSmartRoomDeviceExt extends BDeviceExt
{
  @Override
  public Type getType(){
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOasSmartRoomDeviceExt.class);

  @Override
  public AgentList getAgents(Context cx)
  {
    AgentList agents = super.getAgents(cx);
    AgentInfo[] aia = agents.list();

    // Each agent whose type is a wire sheet is moved to the top of the list, so it is offered
    // first; index 0 is already the top, so nothing is moved there.
    for (int i = 0; i < aia.length; ++i)
    {
      if (aia[i].getAgentType().is(BWireSheet.TYPE))
      {
        if (i != 0)
          agents.toTop(i);
      }
    }
    return agents;
  }


  /*
   * This method removes the virtual room by deleting the virtual room entry from the web server.
   */
  private void removeVirtualRoom(int roomId)
  {
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);
    BOasSmartRoomHeatArea heatArea = device.getHeatAreaComponent(roomId);
    BOasSmartRoomDevice.LOG.info("BOasSmartRoomDeviceExt.removeVirtualRoom: heatArea " + heatArea);

    // The IO device id is read from the device's static file; an id of 0 or less means nothing is
    // sent.
    final int id = OasSmartRoomUtils.getHeatAreaIoDeviceIdFromStaticFile(device, roomId);
    BOasSmartRoomDevice.LOG.info("BOasSmartRoomDeviceExt.removeVirtualRoom: IODevice id " + id);

    if (id > 0)
    {
      // The request runs on its own thread, so the caller does not wait for the web server's
      // reply.
      Thread sendThread = new Thread(() -> {
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException e)  { /* ignore */  }

        String dataToSend = OasXmlDomWriter.deleteXmlVirtualRoom(id);
        // A null document means there is nothing to delete, so no request is made.
        if (dataToSend != null)
        {
          try
          {
            String response = OasSmartRoomUtils.sendChangedData(device, BString.make(dataToSend));
            // if response == OK -> reset ioDeviceId & ioDeviceType
            if (OasSmartRoomUtils.isCommandResponseOK(response))
            {
              heatArea.setIoDeviceType(0);
              heatArea.setIoDeviceId(0);
            }
          }
          catch (Exception ignore)  { /* ignore */  }
        }
      });
      sendThread.start();
    }
  }
}
