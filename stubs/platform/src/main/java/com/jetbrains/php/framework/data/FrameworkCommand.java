// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.framework.data;

import java.util.List;

/** One command of a framework's command-line tool: its name, parameters, options and HTML help. */
public class FrameworkCommand {
  private final String myName;
  private final List<Parameter> myParams;
  private final boolean myInfiniteParams;
  private final String myHelp;
  private final List<String> myOptions;
  private final FrameworkDescription myFramework;

  public FrameworkCommand(String name, List<Parameter> params, boolean infiniteParams, String help, List<String> options,
                          FrameworkDescription framework) {
    myName = name;
    myParams = params;
    myInfiniteParams = infiniteParams;
    myHelp = help;
    myOptions = options;
    myFramework = framework;
  }

  public String getName() {
    return myName;
  }

  public List<Parameter> getParams() {
    return myParams;
  }

  /** Whether the last parameter may be given any number of times. */
  public boolean isInfiniteParams() {
    return myInfiniteParams;
  }

  public String getHelp() {
    return myHelp;
  }

  public List<String> getOptions() {
    return myOptions;
  }

  public FrameworkDescription getFramework() {
    return myFramework;
  }

  public static class Parameter {
    private final String myName;
    private final String myDefaultValue;

    public Parameter(String name, String defaultValue) {
      myName = name;
      myDefaultValue = defaultValue;
    }

    public String getName() {
      return myName;
    }

    public String getDefaultValue() {
      return myDefaultValue;
    }

    /** A parameter with a default value may be left out. */
    public boolean hasDefaultValue() {
      return myDefaultValue != null;
    }
  }
}
