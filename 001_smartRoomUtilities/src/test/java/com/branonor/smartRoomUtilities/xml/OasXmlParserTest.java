package com.branonor.smartRoomUtilities.xml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OasXmlParserTest
{
  @Test
  void malformedContentThrows()
  {
    assertThrows(Exception.class, () -> OasXmlParser.getInstance().parseXml("<Devices><Device>", "cyclic"));
  }
}
