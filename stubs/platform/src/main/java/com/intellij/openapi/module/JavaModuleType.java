// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.module;

public class JavaModuleType extends ModuleType {
  private static final JavaModuleType INSTANCE = new JavaModuleType();

  protected JavaModuleType() {
    super("JAVA_MODULE");
  }

  public static ModuleType getModuleType() {
    return INSTANCE;
  }
}
