// Stand-in for the host: something the poll scheduler polls.
package com.tridium.basicdriver.util;

import javax.baja.driver.util.BPollFrequency;

public interface BIBasicPollable
{
  void poll();
  BPollFrequency getPollFrequency();
}
