// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

/**
 * Unlike the host's, this is not a LanguageFileType, so it has no language.
 */
public class HtmlFileType implements FileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  protected HtmlFileType() {
  }

  @Override
  public String getName() {
    return "HTML";
  }

  @Override
  public String getDescription() {
    return "HTML";
  }

  @Override
  public String getDefaultExtension() {
    return "html";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Html;
  }
}
