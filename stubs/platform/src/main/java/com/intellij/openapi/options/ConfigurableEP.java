// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.xmlb.annotations.Attribute;

/** A page of the settings dialog registered by a plugin.xml ({@code applicationConfigurable}, {@code projectConfigurable}). */
public class ConfigurableEP<T extends Configurable> extends AbstractExtensionPointBean {
  @Attribute("id")
  public String id;

  @Attribute("parentId")
  public String parentId;

  @Attribute("displayName")
  public String displayName;

  @Attribute("instance")
  public String instanceClass;

  public String getDisplayName() {
    return displayName;
  }

  /** A new page, made from its class as the host makes it. */
  public T createConfigurable() {
    // Null without instance; the host also reads provider.
    return instanceClass == null ? null : instantiateClass(instanceClass);
  }
}
