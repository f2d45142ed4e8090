// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.frameworks.commonjs;

/** Helpers of CommonJS modules. */
public final class CommonJSUtil {
  private CommonJSUtil() {
  }

  /** The module name as one writes it: quoted names keep their quotes, backslashes become slashes, a trailing slash goes. */
  public static String unifyModuleName(String moduleName) {
    String name = moduleName.replace('\\', '/');
    return name.length() > 1 && name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
  }
}
