// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification.impl;

import com.intellij.util.xmlb.annotations.Attribute;

/** A notification group declared by a plugin.xml, with the way its notifications show. */
public final class NotificationGroupEP {
  @Attribute("id")
  public String id;

  @Attribute("displayType")
  public String displayType;
}
