// Stand-in for the host: a thread that carries a user context.
package com.tridium.util;

public class ContextThread extends Thread
{
}
