// Stand-in for the host: root of every host object.
package javax.baja.sys;

import javax.baja.agent.AgentList;
import javax.baja.nre.util.TextUtil;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public String getTypeDisplayName(Context cx) { return TextUtil.toFriendly(getType().getTypeName()); }

  public AgentList getAgents(Context cx) { return AgentList.forType(getType()); }
}
