// Stand-in for the host: a device of a basic network.
package com.tridium.basicdriver;

import javax.baja.driver.BDevice;

public abstract class BBasicDevice extends BDevice
{
}
