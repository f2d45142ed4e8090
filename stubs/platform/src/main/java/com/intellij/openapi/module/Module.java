// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.module;

/** A module of a project; its type is known by the type's id. */
public interface Module {
  String getModuleTypeName();
}
