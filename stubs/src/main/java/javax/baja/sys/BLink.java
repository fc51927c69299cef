// Stand-in for the host: a link slot on its target component, fed by a source slot.
package javax.baja.sys;

public class BLink extends BStruct
{
  public BLink() {}

  BLink(BComponent source, String sourceSlotName, String targetSlotName)
  {
    this.source = source;
    this.sourceSlotName = sourceSlotName;
    this.targetSlotName = targetSlotName;
  }

  public BComponent getSourceComponent() { return source; }
  public String getSourceSlotName() { return sourceSlotName; }
  public String getTargetSlotName() { return targetSlotName; }
  public BComponent getTargetComponent() { return (BComponent) getParent(); }

  public void deactivate()
  {
    active = false;
    if (source != null) source.outgoing.remove(this);
  }

  void activate()
  {
    active = true;
    source.outgoing.add(this);
    propagate(null);
  }

  /** Copies a source property into a target property, or hands a fired event to a target action or topic. */
  void propagate(BValue event)
  {
    BComponent target = getTargetComponent();
    if (!active || target == null) return;
    Slot to = target.getSlot(targetSlotName);
    Slot from = source.getSlot(sourceSlotName);
    if (to instanceof Property && from instanceof Property)
    {
      BValue v = source.get(sourceSlotName);
      BValue current = target.get((Property) to);
      // A component linked into a plain value slot is converted: its first property of the slot's value type is copied.
      if (v instanceof BComponent && current != null && !(current instanceof BComponent))
        for (BComplex.Entry e : ((BComponent) v).entries())
          if (e.slot instanceof Property && current.getClass().isInstance(e.value)) { v = e.value; break; }
      target.set((Property) to, v == null ? null : v.newCopy(), null);
    }
    else if (to instanceof Action && event != null)
      target.invoke((Action) to, event, null);
    else if (to instanceof Topic && event != null)
      target.fire((Topic) to, event, null);
  }

  void removed()
  {
    deactivate();
    super.removed();
  }

  private BComponent source;
  private String sourceSlotName;
  private String targetSlotName;
  private volatile boolean active;
}
