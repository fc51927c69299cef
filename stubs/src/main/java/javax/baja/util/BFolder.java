// Stand-in for the host: a plain folder component.
package javax.baja.util;

import javax.baja.sys.BComponent;

public class BFolder extends BComponent
{
}
