// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.css;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file types of the CSS dialects LESS (.less) and SCSS (.scss), each of a language of its own, named as the type. */
public final class CssDialectFileType extends LanguageFileType {
  public static final CssDialectFileType LESS = new CssDialectFileType("LESS", "less");
  public static final CssDialectFileType SCSS = new CssDialectFileType("SCSS", "scss");

  private final String myExtension;

  private CssDialectFileType(String name, String extension) {
    super(new Language(name) { });
    myExtension = extension;
  }

  @Override
  public String getName() {
    return getLanguage().getID();
  }

  @Override
  public String getDescription() {
    return getName() + " style sheet";
  }

  @Override
  public String getDefaultExtension() {
    return myExtension;
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
