// Stand-in of the host's API, written from this project's callers.
package org.jdom.output;

/** Stand-in of the host's JDOM package: how XML is written out. */
public class Format {
  private final String myIndent;
  private String myLineSeparator = "\r\n";

  private Format(String indent) {
    myIndent = indent;
  }

  /** Each child on its own line, indented by two spaces per level. */
  public static Format getPrettyFormat() {
    return new Format("  ");
  }

  public Format setLineSeparator(String separator) {
    myLineSeparator = separator;
    return this;
  }

  public String getIndent() {
    return myIndent;
  }

  public String getLineSeparator() {
    return myLineSeparator;
  }
}
