// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

/** The parameters of a command line. */
public class ParametersList {
  private final List<String> myParameters;

  public ParametersList() {
    this(new ArrayList<>());
  }

  ParametersList(List<String> parameters) {
    myParameters = parameters;
  }

  public String[] getArray() {
    return myParameters.toArray(new String[0]);
  }
}
