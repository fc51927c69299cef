// Stand-in for the host: one type per class, named by the module.xml that lists it.
package javax.baja.sys;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
    String[] listed = registry().get(cls.getName());
    String simple = cls.getSimpleName();
    this.module = new BModule(listed == null ? "baja" : listed[0]);
    this.name = listed != null ? listed[1] : simple.startsWith("B") && simple.length() > 1 ? simple.substring(1) : simple;
  }

  public boolean is(Type type) { return type != null && type.cls.isAssignableFrom(cls); }
  public String getTypeName() { return name; }
  public BModule getModule() { return module; }
  public Class<?> getTypeClass() { return cls; }
  public String toString() { return module.getModuleName() + ":" + name; }

  /** The frozen slots: the public static final slot fields, superclasses first; a field of the same name overrides. */
  synchronized List<SlotImpl> slots()
  {
    if (slots != null) return slots;
    Deque<Class<?>> chain = new ArrayDeque<>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) chain.push(c);
    Map<String, SlotImpl> map = new LinkedHashMap<>();
    boolean complete = true;
    for (Class<?> c : chain)
    {
      for (Field f : c.getDeclaredFields())
      {
        int m = f.getModifiers();
        if (!Slot.class.isAssignableFrom(f.getType()) || !Modifier.isStatic(m) || !Modifier.isPublic(m) || !Modifier.isFinal(m)) continue;
        try
        {
          SlotImpl s = (SlotImpl) f.get(null);
          if (s == null) { complete = false; continue; }
          if (s.name == null) s.name = f.getName();
          map.put(f.getName(), s);
        }
        catch (IllegalAccessException e)
        {
          complete = false;
        }
      }
    }
    List<SlotImpl> list = new ArrayList<>(map.values());
    if (complete) slots = list;
    return list;
  }

  /** Class name to {module, type name} from every META-INF/module.xml on the class path. */
  public static synchronized Map<String, String[]> registry()
  {
    if (registry != null) return registry;
    registry = new LinkedHashMap<>();
    try
    {
      Enumeration<URL> urls = Type.class.getClassLoader().getResources("META-INF/module.xml");
      while (urls.hasMoreElements())
      {
        try (InputStream in = urls.nextElement().openStream())
        {
          Element module = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
          NodeList types = module.getElementsByTagName("type");
          for (int i = 0; i < types.getLength(); i++)
          {
            Element t = (Element) types.item(i);
            registry.put(t.getAttribute("class"), new String[] { module.getAttribute("name"), t.getAttribute("name") });
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("cannot read module.xml", e);
    }
    return registry;
  }

  /** The type that module.xml names module:name, or null. */
  public static Type forName(String module, String name)
  {
    for (Map.Entry<String, String[]> e : registry().entrySet())
      if (e.getValue()[0].equals(module) && e.getValue()[1].equals(name))
        try
        {
          return Sys.loadType(Class.forName(e.getKey(), false, Type.class.getClassLoader()));
        }
        catch (ClassNotFoundException ex)
        {
          return null;
        }
    return null;
  }

  private final Class<?> cls;
  private final String name;
  private final BModule module;
  private List<SlotImpl> slots;
  private static Map<String, String[]> registry;
}
