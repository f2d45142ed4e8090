package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.JsonFileType;

/** The type of tsconfig.json files: JSON with the compiler options of TypeScript. */
public final class TypeScriptConfigFileType extends JsonFileType {
  /**
   * The only instance, so this type can be compared by identity.
   */
  public static final TypeScriptConfigFileType INSTANCE = new TypeScriptConfigFileType();

  private TypeScriptConfigFileType() {
  }

  @Override
  public String getName() {
    // The name that identifies this file type among the registered types.
    return "tsconfig";
  }

  @Override
  public String getDescription() {
    return "TypeScript config";
  }
}
