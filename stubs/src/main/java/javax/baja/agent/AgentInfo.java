// Stand-in for the host: one view or agent available on a type.
package javax.baja.agent;

import javax.baja.sys.Type;

public final class AgentInfo
{
  AgentInfo(Type agentType) { this.agentType = agentType; }

  public Type getAgentType() { return agentType; }

  private final Type agentType;
}
