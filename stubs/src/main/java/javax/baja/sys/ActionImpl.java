// Stand-in for the host: an action slot, invoked through do<Name>.
package javax.baja.sys;

final class ActionImpl extends SlotImpl implements Action
{
  ActionImpl(int flags, BValue defaultArg, BFacets facets)
  {
    super(flags, facets);
    this.defaultArg = defaultArg;
  }

  final BValue defaultArg;
}
