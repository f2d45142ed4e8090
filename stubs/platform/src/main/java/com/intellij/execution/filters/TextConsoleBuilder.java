// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds a console; the filters added link the console's lines. */
public class TextConsoleBuilder {
  private final List<Filter> myFilters = new ArrayList<>();

  public void filters(Filter... filters) {
    myFilters.addAll(Arrays.asList(filters));
  }

  public List<Filter> getFilters() {
    return myFilters;
  }
}
