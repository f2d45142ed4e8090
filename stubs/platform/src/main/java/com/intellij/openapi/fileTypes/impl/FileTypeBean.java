// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.xmlb.annotations.Attribute;

/**
 * A {@code fileType} of a plugin.xml: the type's class and the static field holding its instance, the language, and
 * the file-name extensions and exact names (each list separated by ';') that are of this type.
 */
public final class FileTypeBean extends AbstractExtensionPointBean {
  @Attribute("name")
  public String name;

  @Attribute("implementationClass")
  public String implementationClass;

  @Attribute("fieldName")
  public String fieldName;

  @Attribute("language")
  public String language;

  @Attribute("extensions")
  public String extensions;

  @Attribute("fileNames")
  public String fileNames;
}
