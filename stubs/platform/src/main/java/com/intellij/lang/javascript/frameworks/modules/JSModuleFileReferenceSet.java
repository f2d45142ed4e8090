// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.frameworks.modules;

/** The references of a module name to files. */
public class JSModuleFileReferenceSet {
  /** Whether a module name is relative to the importing file: ./, ../ or /. */
  public static boolean isRelative(String moduleName) {
    return moduleName.startsWith("./") || moduleName.startsWith("../") || moduleName.equals(".") || moduleName.equals("..") || moduleName.startsWith("/");
  }
}
