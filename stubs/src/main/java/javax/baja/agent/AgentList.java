// Stand-in for the host: the ordered agents of an object: the module types registered on its type (preferred first), then a component's property sheet and wire sheet.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.wiresheet.BWireSheet;

public final class AgentList
{
  public static AgentList forType(Type type)
  {
    AgentList list = new AgentList();
    int preferred = 0;
    for (String[] listed : Type.registry().values())
    {
      Type agent = Type.forName(listed[0], listed[1]);
      NiagaraType annotation = agent == null ? null : agent.getTypeClass().getAnnotation(NiagaraType.class);
      if (annotation == null) continue;
      // The required permissions are never read here, whereas the host leaves out an agent whose
      // permissions the user lacks.
      for (AgentOn on : annotation.agent())
        for (String target : on.types())
        {
          String[] parts = target.split(":");
          if (!type.is(Type.forName(parts[0], parts[1]))) continue;
          AgentInfo info = new AgentInfo(agent);
          if (on.defaultAgent() == AgentOn.Preference.PREFERRED) list.agents.add(preferred++, info);
          else list.agents.add(info);
        }
    }
    if (BComponent.class.isAssignableFrom(type.getTypeClass()))
    {
      list.agents.add(new AgentInfo(BPropertySheet.TYPE));
      list.agents.add(new AgentInfo(BWireSheet.TYPE));
    }
    return list;
  }

  public AgentInfo[] list() { return agents.toArray(new AgentInfo[0]); }

  public void toTop(int index) { agents.add(0, agents.remove(index)); }

  private final List<AgentInfo> agents = new ArrayList<>();
}
