package com.branonor.smartRoomUtilities.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomIODevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomProperty;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

class OasXmlParserTest
{
  static final String STATIC = "<Devices><Device><ID>SR-0001</ID>"
    + "<IODEVICE nr=\"1\"><IODEVICE_ID>1001</IODEVICE_ID><IODEVICE_TYPE>2</IODEVICE_TYPE><HEATAREA_NR>3</HEATAREA_NR></IODEVICE>"
    + "<IODEVICE nr=\"4\"><IODEVICE_ID>1004</IODEVICE_ID><IODEVICE_TYPE>8</IODEVICE_TYPE><HEATAREA_NR>5</HEATAREA_NR></IODEVICE>"
    + "</Device></Devices>";

  OasXmlParser parser = OasXmlParser.getInstance();

  @Test
  void theStaticFileGivesIODevicesWithTheirHeatAreaAndType() throws Exception
  {
    List<BOasSmartRoomProperty> list = parser.parseStaticXml(STATIC);

    assertEquals("SR-0001", list.get(0).getPropValue());
    BOasSmartRoomIODevice ioDevice = (BOasSmartRoomIODevice) list.get(2);
    assertEquals(5, ioDevice.getHeatAreaNumber());
    assertEquals(8, ioDevice.getIODeviceType());
    assertEquals("4", ioDevice.getAttributeList().get(0).getAttributeValue());
    assertEquals("IODEVICE_ID", ioDevice.getPropertyList().get(0).getTag());
  }

  @Test
  void theIODeviceOfAHeatAreaIsFoundByItsHeatAreaNumber() throws Exception
  {
    NodeList devices = parser.parseDocument(STATIC).getElementsByTagName("Device");

    assertEquals("4", parser.searchIODDeviceIDForHeatArea(5, devices));
    assertEquals("1", parser.searchIODDeviceIDForHeatArea(3, devices));
    assertNull(parser.searchIODDeviceIDForHeatArea(4, devices));
  }

  @Test
  void malformedContentThrows()
  {
    assertThrows(Exception.class, () -> parser.parseXml("<Devices><Device>", "cyclic"));
  }
}
