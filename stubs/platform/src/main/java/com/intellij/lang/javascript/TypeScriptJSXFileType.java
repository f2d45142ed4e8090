// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class TypeScriptJSXFileType extends LanguageFileType {
  public static final TypeScriptJSXFileType INSTANCE = new TypeScriptJSXFileType();

  protected TypeScriptJSXFileType() {
    super(JavaScriptSupportLoader.TYPESCRIPT_JSX);
  }

  @Override
  public String getName() {
    return "TypeScript JSX";
  }

  @Override
  public String getDescription() {
    return "TypeScript JSX";
  }

  @Override
  public String getDefaultExtension() {
    return "tsx";
  }

  @Override
  public Icon getIcon() {
    // This stub shows the JavaScript icon; the plug-in gives TypeScript JSX files their own.
    return AllIcons.FileTypes.JavaScript;
  }
}
