// Stand-in for the host: a network's serial or socket communication (none here).
package com.tridium.basicdriver.comm;

public class Comm
{
}
