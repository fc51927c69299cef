// Stand-in for the host: an XML element.
package javax.baja.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XElem
{
  XElem(Element e) { this.e = e; }

  public XElem elem(String name)
  {
    XElem[] all = elems(name);
    return all.length == 0 ? null : all[0];
  }

  public XElem[] elems(String name)
  {
    List<XElem> list = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && n.getNodeName().equals(name)) list.add(new XElem((Element) n));
    return list.toArray(new XElem[0]);
  }

  /** The index of the attribute, -1 when absent. */
  public int attrIndex(String name)
  {
    for (int i = 0; i < e.getAttributes().getLength(); i++) if (e.getAttributes().item(i).getNodeName().equals(name)) return i;
    return -1;
  }

  public String attrValue(int index) { return e.getAttributes().item(index).getNodeValue(); }

  private final Element e;
}
