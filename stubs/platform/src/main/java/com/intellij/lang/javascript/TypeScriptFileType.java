// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class TypeScriptFileType extends LanguageFileType {
  public static final TypeScriptFileType INSTANCE = new TypeScriptFileType();

  protected TypeScriptFileType() {
    super(JavaScriptSupportLoader.TYPESCRIPT);
  }

  @Override
  public String getName() {
    return "TypeScript";
  }

  @Override
  public String getDescription() {
    return "TypeScript";
  }

  @Override
  public String getDefaultExtension() {
    return "ts";
  }

  @Override
  public Icon getIcon() {
    // This stub shows the JavaScript icon; the plug-in gives TypeScript files their own.
    return AllIcons.FileTypes.JavaScript;
  }
}
