// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

/**
 * Unlike the host's, this is not a LanguageFileType, so it has no language.
 */
public class XmlFileType implements FileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  protected XmlFileType() {
  }

  @Override
  public String getName() {
    return "XML";
  }

  @Override
  public String getDescription() {
    return "XML";
  }

  @Override
  public String getDefaultExtension() {
    return "xml";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Xml;
  }
}
