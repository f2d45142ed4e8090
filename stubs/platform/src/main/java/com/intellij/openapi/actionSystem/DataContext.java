// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** Data of the place where an action is invoked, looked up by data id. */
public interface DataContext {
  Object getData(String dataId);
}
