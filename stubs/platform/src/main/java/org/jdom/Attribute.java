// Stand-in of the host's API, written from this project's callers.
package org.jdom;

/** Stand-in of the host's JDOM package: an attribute of an element. */
public class Attribute {
  private final String myName;
  private final String myValue;

  public Attribute(String name, String value) {
    myName = name;
    myValue = value;
  }

  public String getName() {
    return myName;
  }

  public String getValue() {
    return myValue;
  }
}
