// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.util.xmlb.annotations.Attribute;

/** An experimental feature declared by a plugin.xml, with the share of users it is on for. */
public final class ExperimentalFeatureImpl {
  @Attribute("id")
  public String id;

  @Attribute("percentOfUsers")
  public int percentOfUsers;
}
