// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.util.xmlb.annotations.Attribute;

/** A registered counter collector ({@code statistics.counterUsagesCollector}): its class and the group it logs. */
public final class CounterUsageCollectorEP {
  @Attribute("implementationClass")
  public String implementationClass;

  @Attribute("groupId")
  public String groupId;
}
