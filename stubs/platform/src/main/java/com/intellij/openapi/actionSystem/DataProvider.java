// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** Answers data requests for a component (see DataManager.registerDataProvider). */
@FunctionalInterface
public interface DataProvider {
  Object getData(String dataId);
}
