// Stand-in for the host: a background job (a discovery, for a manager).
package javax.baja.job;

import javax.baja.sys.BComponent;

public class BJob extends BComponent
{
}
