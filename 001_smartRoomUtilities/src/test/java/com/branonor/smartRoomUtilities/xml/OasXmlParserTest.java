/*
 * Covers XML parsing and schema lookups. Malformed input throws. A named definition comes back as
 * a deep copy, nested groups included. A cloned device template can remove and re-add a child of
 * its network entry while the parsed network definition keeps its six children.
 */
package com.branonor.smartRoomUtilities.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class OasXmlParserTest
{
  @Test
  void malformedContentThrows()
  {
    // Unclosed elements must throw, and any Exception type satisfies the assertion.
    assertThrows(Exception.class, () -> OasXmlParser.getInstance().parseXml("<Devices><Device>", "cyclic"));
  }

  @Test
  void definitionsAreFoundAsCopiesNestedGroupsIncluded()
  {
    OasXmlGroup outer = new OasXmlGroup("outer");
    OasXmlGroup inner = new OasXmlGroup("inner");
    outer.add(inner);
    List<OasXmlObject> parsed = List.of(outer);
    // Both the returned group and its child are new objects, so changing them leaves the parsed
    // list untouched. An unknown name gives null.
    OasXmlGroup copy = (OasXmlGroup) OasSchemaParser.getXmlPropertyFromParsedPropertiesByName("outer", parsed);
    assertNotSame(outer, copy);
    assertNotSame(inner, copy.getChildren().get(0));
    assertNull(OasSchemaParser.getXmlPropertyFromParsedPropertiesByName("missing", parsed));
  }

  @Test
  void aDeviceRemovesAndAddsAChildOfItsOwnEntry() throws Exception
  {
    // The edits are made on a clone. The last assertion checks that the shared network definition
    // in getProperties still has six children.
    OasXmlDevice device = (OasXmlDevice) OasSchemaParser.getDeviceTemplateByName("SmartRoom8").clone();
    device.removeProperty("dns", "network");
    assertNull(device.getXmlPropertyByName("dns", "network"));
    device.addProperty("dns", "network");
    assertEquals("DNS", ((OasXmlProperty) device.getXmlPropertyByName("dns", "network")).getTag());
    assertEquals(6, ((OasXmlProperty) OasSchemaParser.getXmlPropertyFromParsedPropertiesByName("network", OasSchemaParser.getProperties())).getChildren().size());
  }
}
