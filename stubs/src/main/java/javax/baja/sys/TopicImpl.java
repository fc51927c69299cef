// Stand-in for the host: a topic slot, fired through BComponent.fire.
package javax.baja.sys;

final class TopicImpl extends SlotImpl implements Topic
{
  TopicImpl(int flags, BFacets facets) { super(flags, facets); }
}
