// Stand-in for the host: a component with dynamic slots, lifecycle, actions and links.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BComponent extends BComplex
{
////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void changed(Property property, Context cx) {}
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) {}
  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx) { return LinkCheck.makeValid(); }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }

  /**
   * Unlike the host's BComponent, which calls its added callback after a dynamic property is
   * added, this stub calls only checkAdd beforehand and, for a running parent, starts a child
   * component.
   */
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    checkAdd(name, value, flags, facets, cx);
    PropertyImpl property;
    synchronized (this)
    {
      if (name == null)
      {
        String base = value.getType().getTypeName();
        name = base;
        for (int i = 1; slotMap().containsKey(name); i++) name = base + i;
      }
      if (slotMap().containsKey(name)) throw new IllegalArgumentException("duplicate slot " + name);
      property = new PropertyImpl(name, flags, facets, this);
      slotMap().put(name, new Entry(property, value, flags, property.facets));
    }
    adopt(name, value);
    if (value instanceof BComplex) mounted((BComplex) value);
    return property;
  }

  /**
   * The host calls a removed callback on the parent after a property is removed; this stub only
   * detaches the old value, stopping it first if it is a component.
   */
  public void remove(String name)
  {
    Entry e;
    synchronized (this) { e = slotMap().remove(name); }
    if (e != null && e.value instanceof BComplex) ((BComplex) e.value).removed();
  }

  public void reorderToBottom(Property property)
  {
    synchronized (this) { slotMap().put(property.getName(), slotMap().remove(property.getName())); }
  }

  public void setDisplayName(Slot slot, BFormat format, Context cx) { entry(slot.getName()).displayName = format; }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> list = new ArrayList<>();
    for (Entry e : entries()) if (cls.isInstance(e.value)) list.add((T) e.value);
    return list.toArray((T[]) Array.newInstance(cls, list.size()));
  }

  public boolean hasNavChildren() { return true; }

////////////////////////////////////////////////////////////////
// Ords
////////////////////////////////////////////////////////////////

  public BOrd getSlotPathOrd()
  {
    StringBuilder path = new StringBuilder();
    for (BComplex c = this; c.getParent() != null; c = c.getParent()) path.insert(0, "/" + c.getName());
    return BOrd.make("slot:" + (path.length() == 0 ? "/" : path.toString()));
  }

  public BOrd getOrdInSession() { return BOrd.make("station:|" + getSlotPathOrd()); }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public final boolean isRunning() { return running; }

  /** Starts this subtree: started() on each component, then its children; at steady state also atSteadyState(). */
  public void start()
  {
    startTree();
    if (Sys.atSteadyState()) steadyTree();
  }

  private void startTree()
  {
    if (running) return;
    running = true;
    try { started(); } catch (Exception e) { LOG.log(Level.WARNING, "started failed: " + this, e); }
    for (BComponent child : getChildren(BComponent.class)) child.startTree();
  }

  /** Calls atSteadyState() on this subtree, top down. */
  public void steadyTree()
  {
    try { atSteadyState(); } catch (Exception e) { LOG.log(Level.WARNING, "atSteadyState failed: " + this, e); }
    for (BComponent child : getChildren(BComponent.class)) child.steadyTree();
  }

  public void stop()
  {
    if (!running) return;
    for (BComponent child : getChildren(BComponent.class)) child.stop();
    running = false;
    try { stopped(); } catch (Exception e) { LOG.log(Level.WARNING, "stopped failed: " + this, e); }
  }

  void mounted(BComplex child)
  {
    if (running && child instanceof BComponent) ((BComponent) child).start();
  }

  void removed()
  {
    stop();
    for (BLink link : getChildren(BLink.class)) link.deactivate();
    super.removed();
  }

  void fireChanged(Property property, Context cx)
  {
    changed(property, cx);
    for (BLink link : outgoing) if (link.getSourceSlotName().equals(property.getName())) link.propagate(null);
    // A link from the slot that holds this component follows changes inside it.
    BComponent holder = getParentComponent();
    if (holder != null) for (BLink link : holder.outgoing) if (link.getSourceSlotName().equals(getName())) link.propagate(null);
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /** Calls do<Name> with (arg, cx), (arg), (cx) or (), chosen by the argument's class. */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    String name = action.getName();
    String method = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    BValue defaultArg = ((ActionImpl) action).defaultArg;
    if (arg == null && defaultArg != null) arg = defaultArg.newCopy();
    Method best = null;
    int bestRank = 4;
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(method)) continue;
      Class<?>[] p = m.getParameterTypes();
      boolean argFits = p.length > 0 && p[0] != Context.class && (arg == null ? !p[0].isPrimitive() : p[0].isInstance(arg));
      int rank = p.length == 2 && argFits && p[1] == Context.class ? 0
        : p.length == 1 && argFits ? 1
        : p.length == 1 && p[0] == Context.class ? 2
        : p.length == 0 ? 3 : 4;
      if (rank < bestRank) { best = m; bestRank = rank; }
    }
    Object[] args = bestRank == 0 ? new Object[] { arg, cx } : bestRank == 1 ? new Object[] { arg }
      : bestRank == 2 ? new Object[] { cx } : new Object[0];
    if (best == null) throw new IllegalArgumentException("no " + method + " on " + getType());
    try
    {
      Object result = best.invoke(this, args);
      return result instanceof BValue ? (BValue) result : null;
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
      throw new IllegalStateException(e.getCause());
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the invocation on a worker thread. */
  public IFuture postAsync(Invocation invocation)
  {
    WORKERS.execute(invocation);
    return invocation;
  }

////////////////////////////////////////////////////////////////
// Links
////////////////////////////////////////////////////////////////

  public BLink linkTo(BComponent source, Slot sourceSlot, Slot targetSlot) { return linkTo(null, source, sourceSlot, targetSlot); }

  /** Adds a link slot that feeds targetSlot from the source's slot, after doCheckLink accepts it. */
  public BLink linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    LinkCheck check = doCheckLink(source, sourceSlot, targetSlot, null);
    if (!check.isValid()) throw new IllegalArgumentException("link refused: " + check.getInvalidReason());
    BLink link = new BLink(source, sourceSlot.getName(), targetSlot.getName());
    add(name, link);
    link.activate();
    return link;
  }

  public BLink[] getLinks(Slot slot)
  {
    List<BLink> list = new ArrayList<>();
    for (BLink link : getChildren(BLink.class)) if (link.getTargetSlotName().equals(slot.getName())) list.add(link);
    return list.toArray(new BLink[0]);
  }

  public boolean isLinkTarget(Slot slot) { return getLinks(slot).length > 0; }

  /** Hands the event to the links from the topic: an action invoked with it, or a topic fired with it. */
  public void fire(Topic topic, BValue event, Context cx)
  {
    for (BLink link : outgoing) if (link.getSourceSlotName().equals(topic.getName())) link.propagate(event);
  }

  final List<BLink> outgoing = new CopyOnWriteArrayList<>();
  private volatile boolean running;

  private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "worker");
    t.setDaemon(true);
    return t;
  });
  private static final Logger LOG = Logger.getLogger("sys.component");
}
