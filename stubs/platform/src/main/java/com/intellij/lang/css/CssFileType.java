// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.css;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .css files. */
public final class CssFileType extends LanguageFileType {
  public static final CssFileType INSTANCE = new CssFileType();

  private CssFileType() {
    super(CSSLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "CSS";
  }

  @Override
  public String getDescription() {
    return "Style sheet";
  }

  @Override
  public String getDefaultExtension() {
    return "css";
  }

  @Override
  public Icon getIcon() {
    // Null here; the platform's CSS type has an icon.
    return null;
  }
}
