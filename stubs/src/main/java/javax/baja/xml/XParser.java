// Stand-in for the host: parses an XML stream into its root element.
package javax.baja.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class XParser
{
  private XParser(InputStream in) { this.in = in; }

  public static XParser make(InputStream in) { return new XParser(in); }

  public XElem parse() throws Exception { return new XElem(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()); }

  private final InputStream in;
}
