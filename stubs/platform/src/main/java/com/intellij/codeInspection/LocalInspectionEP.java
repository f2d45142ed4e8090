// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.lang.LanguageExtensionPoint;
import com.intellij.util.xmlb.annotations.Attribute;

/** A local inspection registered by a plugin.xml: its short name, language, default level and class. */
public class LocalInspectionEP extends LanguageExtensionPoint<LocalInspectionTool> {
  @Attribute("shortName")
  public String shortName;

  @Attribute("displayName")
  public String displayName;

  @Attribute("groupName")
  public String groupName;

  @Attribute("enabledByDefault")
  public boolean enabledByDefault;

  @Attribute("level")
  public String level;

  /** The inspection, made from its class. */
  public LocalInspectionTool instantiateTool() {
    return getInstance();
  }
}
