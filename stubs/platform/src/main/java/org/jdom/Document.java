// Stand-in of the host's API, written from this project's callers.
package org.jdom;

/** Stand-in of the host's JDOM package: a parsed XML document. */
public class Document {
  private final Element myRoot;

  public Document(Element root) {
    myRoot = root;
  }

  public Element getRootElement() {
    return myRoot;
  }
}
