// Stand-in for the host: root of every host object.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public AgentList getAgents(Context cx) { return AgentList.forType(getType()); }
}
