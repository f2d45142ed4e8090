// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.base.DataProvider;

public final class DataProviderFactory {
  private DataProviderFactory() {
  }

  /** A data provider that answers null and false until a subclass overrides the lookups it serves. */
  public static class ProviderAdapter implements DataProvider {
    @Override
    public Object get(Object dataHolder) {
      return null;
    }

    @Override
    public boolean getBool(Object dataHolder) {
      return false;
    }
  }
}
