// Stand-in of the host's API, written from this project's callers.
package org.jdom;

/** Stand-in of the host's JDOM package: a document that cannot be parsed. */
public class JDOMException extends Exception {
  public JDOMException(String message) {
    super(message);
  }

  public JDOMException(String message, Throwable cause) {
    super(message, cause);
  }
}
