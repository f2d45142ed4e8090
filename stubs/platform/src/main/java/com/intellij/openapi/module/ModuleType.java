// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.module;

/** A kind of module, known by its id. */
public class ModuleType {
  private final String myId;

  protected ModuleType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public static boolean is(Module module, ModuleType moduleType) {
    return moduleType.getId().equals(module.getModuleTypeName());
  }
}
