// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.text;

/** A piece of HTML; {@link #toString} gives its markup. */
public class HtmlChunk {
  private final String myHtml;

  private HtmlChunk(String html) {
    myHtml = html;
  }

  public static HtmlChunk text(String text) {
    return new HtmlChunk(escape(text));
  }

  /** A link to the target with the text. */
  public static HtmlChunk link(String target, String text) {
    return new HtmlChunk("<a href=\"" + escape(target) + "\">" + escape(text) + "</a>");
  }

  /** An element of that tag, empty. */
  public static Element tag(String tagName) {
    return new Element(tagName, "");
  }

  /** An element: its tag and the HTML inside it. */
  public static final class Element extends HtmlChunk {
    private final String myTagName;
    private final String myContent;

    private Element(String tagName, String content) {
      super("<" + tagName + ">" + content + "</" + tagName + ">");
      myTagName = tagName;
      myContent = content;
    }

    public Element addText(String text) {
      return new Element(myTagName, myContent + escape(text));
    }
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  @Override
  public String toString() {
    return myHtml;
  }

  /** A line break. */
  public static HtmlChunk br() {
    return new HtmlChunk("<br/>");
  }
}
