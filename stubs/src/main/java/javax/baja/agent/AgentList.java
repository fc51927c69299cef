// Stand-in for the host: the ordered agents of an object; a component has the host's wire sheet.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.wiresheet.BWireSheet;

public final class AgentList
{
  public static AgentList forType(Type type)
  {
    AgentList list = new AgentList();
    if (BComponent.class.isAssignableFrom(type.getTypeClass())) list.agents.add(new AgentInfo(BWireSheet.TYPE));
    return list;
  }

  public AgentInfo[] list() { return agents.toArray(new AgentInfo[0]); }

  public void toTop(int index) { agents.add(0, agents.remove(index)); }

  private final List<AgentInfo> agents = new ArrayList<>();
}
