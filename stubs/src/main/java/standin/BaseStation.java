// Stand-in for the base station: serves its heat areas, heat controls and IO devices as XML over HTTP on port 80 and applies posted values and commands.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BaseStation
{
  /** Heat areas and heat controls 1..heatAreas; room sensors as IO devices 1..heatAreas/2 serving heat areas 1..heatAreas/2. */
  public BaseStation(String address, int heatAreas)
  {
    this.address = address;
    device.put("ID", "SR-0001");
    device.put("NAME", "Base station");
    device.put("DATETIME", "");
    device.put("HW_VERSION", "1.0");
    device.put("SW_VERSION", "2.1");
    network.put("DHCP", "0");
    network.put("IP_ADDRESS", address);
    network.put("SUBNET_MASK", "255.255.255.0");
    network.put("DNS", "127.0.0.1");
    network.put("GATEWAY", "127.0.0.1");
    network.put("MAC", "02:00:00:00:00:01");
    postedNetwork.putAll(network);
    for (int nr = 1; nr <= heatAreas; nr++)
    {
      elements.get("HEATAREA").put(nr, values("HEATAREA_NAME", "Room " + nr, "T_ACTUAL", "20.5", "T_TARGET", "21.0", "HEATAREA_STATE", "1",
        "HEATAREA_MODE", "0", "HEATINGSYSTEM", "0", "T_TARGET_ADJUSTABLE", "1"));
      elements.get("HEATCTRL").put(nr, values("INUSE", "1", "HEATAREA_NR", "" + nr, "ACTOR", "1", "ACTOR_PERCENT", "100"));
      if (nr <= heatAreas / 2) addIoDevice(nr, "2", nr);
    }
  }

  /** java standin.BaseStation address [heat areas]: serves until stopped (port 80 needs root). */
  public static void main(String[] args) throws IOException
  {
    new BaseStation(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8).start();
    System.out.println("Base station stand-in serving http://" + args[0] + "/");
  }

  public void start() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(address, 80), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop()
  {
    if (server != null) server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    int code = 200;
    String body = "";
    if (path.equals("/")) body = "<html><body>" + device.get("NAME") + "</body></html>";
    else if (path.matches("/data/(static|dynamic|cyclic)\\.xml")) body = state();
    else if (path.equals("/data/changes.xml") && exchange.getRequestMethod().equals("POST"))
      body = apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    else code = 404;
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }

  /** The device's whole state, the same for the three data files. */
  private synchronized String state()
  {
    device.put("DATETIME", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
    StringBuilder xml = new StringBuilder("<Devices><Device>");
    append(xml, device);
    xml.append("<NETWORK>");
    append(xml, network);
    xml.append("</NETWORK>");
    for (Map<String, String> heatArea : elements.get("HEATAREA").values())
      heatArea.put("HEATAREA_STATE", heats(heatArea) ? "1" : "0");
    for (Map<String, String> heatControl : elements.get("HEATCTRL").values())
    {
      Map<String, String> heatArea = elements.get("HEATAREA").get(Integer.parseInt(heatControl.get("HEATAREA_NR")));
      boolean open = heatArea != null && heats(heatArea);
      heatControl.put("ACTOR", open ? "1" : "0");
      heatControl.put("ACTOR_PERCENT", open ? "100" : "0");
    }
    for (Map.Entry<String, TreeMap<Integer, Map<String, String>>> kind : elements.entrySet())
      for (Map.Entry<Integer, Map<String, String>> element : kind.getValue().entrySet())
      {
        xml.append('<').append(kind.getKey()).append(" nr=\"").append(element.getKey()).append("\">");
        append(xml, element.getValue());
        xml.append("</").append(kind.getKey()).append('>');
      }
    return xml.append("</Device></Devices>").toString();
  }

  /** Applies a posted document whole, or nothing of it, and answers COMMANDRESPONSE. */
  private synchronized String apply(String document)
  {
    List<Runnable> changes = new ArrayList<>();
    int error = 0;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
      Element deviceElement = child(root, "Device");
      for (Node n = deviceElement == null ? null : deviceElement.getFirstChild(); n != null && error == 0; n = n.getNextSibling())
      {
        if (!(n instanceof Element)) continue;
        Element e = (Element) n;
        String tag = e.getTagName();
        if (tag.equals("ID")) error = e.getTextContent().equals(device.get("ID")) ? 0 : 1;
        else if (tag.equals("COMMAND")) error = command(e.getTextContent(), changes);
        else if (tag.equals("NETWORK")) error = values(e, postedNetwork, changes);
        else if (elements.containsKey(tag)) error = values(e, elements.get(tag).get((int) Double.parseDouble(e.getAttribute("nr"))), changes);
        else if (device.containsKey(tag)) changes.add(() -> device.put(tag, e.getTextContent()));
        else error = 2;
      }
      if (deviceElement == null) error = 2;
    }
    catch (Exception e)
    {
      error = 2;
    }
    if (error != 0) return "<COMMANDRESPONSE><STATE>ERROR</STATE><ERRORNUMBER>" + error + "</ERRORNUMBER></COMMANDRESPONSE>";
    changes.forEach(Runnable::run);
    return "<COMMANDRESPONSE><STATE>OK</STATE></COMMANDRESPONSE>";
  }

  private int values(Element posted, Map<String, String> target, List<Runnable> changes)
  {
    if (target == null) return 2;
    for (Node n = posted.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      String tag = ((Element) n).getTagName();
      String value = n.getTextContent();
      if (!target.containsKey(tag)) return 2;
      changes.add(() -> target.put(tag, value));
    }
    return 0;
  }

  private int command(String command, List<Runnable> changes)
  {
    String[] parts = command.split(":");
    TreeMap<Integer, Map<String, String>> ioDevices = elements.get("IODEVICE");
    try
    {
      if (command.equals("CMD_SET_NETWORK")) changes.add(() -> network.putAll(postedNetwork));
      else if (parts[0].equals("CMD_CREATE_XMLDEVICE") && elements.get("HEATAREA").containsKey(Integer.valueOf(parts[1])))
        changes.add(() ->
        {
          for (Map<String, String> ioDevice : ioDevices.values())
            if (ioDevice.get("HEATAREA_NR").equals(parts[1])) ioDevice.put("HEATAREA_NR", "0");
          int nr = 1;
          while (ioDevices.containsKey(nr)) nr++;
          addIoDevice(nr, "8", Integer.parseInt(parts[1]));
        });
      else if (parts[0].equals("CMD_DELETE_XMLDEVICE") && ioDevices.containsKey(Integer.valueOf(parts[1])))
        changes.add(() -> ioDevices.remove(Integer.valueOf(parts[1])));
      else return 3;
      return 0;
    }
    catch (RuntimeException e)
    {
      return 3;
    }
  }

  private void addIoDevice(int nr, String type, int heatArea)
  {
    elements.get("IODEVICE").put(nr, values("IODEVICE_ID", "" + (1000 + nr), "IODEVICE_TYPE", type, "HEATAREA_NR", "" + heatArea,
      "IODEVICE_STATE", "1", "IODEVICE_COMERROR", "0"));
  }

  private static boolean heats(Map<String, String> heatArea)
  {
    return Double.parseDouble(heatArea.get("T_ACTUAL")) < Double.parseDouble(heatArea.get("T_TARGET"));
  }

  private static Map<String, String> values(String... tagsAndValues)
  {
    Map<String, String> map = new LinkedHashMap<>();
    for (int i = 0; i < tagsAndValues.length; i += 2) map.put(tagsAndValues[i], tagsAndValues[i + 1]);
    return map;
  }

  private static void append(StringBuilder xml, Map<String, String> values)
  {
    values.forEach((tag, value) -> xml.append('<').append(tag).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
      .append("</").append(tag).append('>'));
  }

  private static Element child(Element parent, String tag)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return (Element) n;
    return null;
  }

  private final String address;
  private final Map<String, String> device = new LinkedHashMap<>();
  private final Map<String, String> network = new LinkedHashMap<>();
  private final Map<String, String> postedNetwork = new LinkedHashMap<>();
  private final Map<String, TreeMap<Integer, Map<String, String>>> elements = new LinkedHashMap<>();
  {
    elements.put("HEATAREA", new TreeMap<>());
    elements.put("HEATCTRL", new TreeMap<>());
    elements.put("IODEVICE", new TreeMap<>());
  }
  private HttpServer server;
}
