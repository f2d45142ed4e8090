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

  /** Adds the parameters of a command-line string, split as {@link com.intellij.util.execution.ParametersListUtil#parse} splits it. */
  public void addParametersString(String parameters) {
    if (parameters != null) myParameters.addAll(com.intellij.util.execution.ParametersListUtil.parse(parameters));
  }

  /** The parameters as one command-line string, quoted as {@link com.intellij.util.execution.ParametersListUtil#join} quotes them. */
  public String getParametersString() {
    return com.intellij.util.execution.ParametersListUtil.join(myParameters);
  }

  /** Replaces the first parameter that starts with the prefix (removes it when the replacement is empty), or appends the replacement. */
  public void replaceOrAppend(String parameterPrefix, String replacement) {
    for (int i = 0; i < myParameters.size(); i++) {
      if (myParameters.get(i).startsWith(parameterPrefix)) {
        if (replacement == null || replacement.isEmpty()) myParameters.remove(i);
        else myParameters.set(i, replacement);
        return;
      }
    }
    if (replacement != null && !replacement.isEmpty()) myParameters.add(replacement);
  }

  /** Sets the system property {@code -Dname=value}, replacing an earlier value. */
  public void addProperty(String name, String value) {
    myParameters.removeIf(p -> p.equals("-D" + name) || p.startsWith("-D" + name + "="));
    myParameters.add("-D" + name + "=" + value);
  }

  /** The value of the system property {@code -Dname=value}, or null when it is not set. */
  public String getPropertyValue(String name) {
    String value = null;
    for (String p : myParameters) {
      if (p.startsWith("-D" + name + "=")) value = p.substring(name.length() + 3);
      else if (p.equals("-D" + name)) value = "";
    }
    return value;
  }

  /** The parameters of a command-line string, split at spaces outside quotes. */
  public static String[] parse(String string) {
    return com.intellij.util.execution.ParametersListUtil.parseToArray(string);
  }
}
