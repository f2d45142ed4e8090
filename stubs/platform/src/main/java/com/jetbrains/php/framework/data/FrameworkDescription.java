// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.framework.data;

/** A command-line tool of a PHP framework, whose commands are listed for the user to run. */
public class FrameworkDescription {
  private final String myName;

  public FrameworkDescription(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
