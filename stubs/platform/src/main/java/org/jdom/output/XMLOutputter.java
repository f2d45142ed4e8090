// Stand-in of the host's API, written from this project's callers.
package org.jdom.output;

import org.jdom.Document;
import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Stand-in of the host's JDOM package: writes a document as UTF-8 XML. */
public class XMLOutputter {
  /**
   * JDOM's default is the raw format without indentation, not the pretty one.
   */
  private Format myFormat = Format.getPrettyFormat();

  public void setFormat(Format format) {
    myFormat = format;
  }

  public void output(Document document, OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + myFormat.getLineSeparator());
    write(document.getRootElement(), "", writer);
    writer.flush();
  }

  private void write(Element element, String indent, Writer out) throws IOException {
    out.write(indent + "<" + element.getName());
    for (Map.Entry<String, String> attribute : element.getAttributeMap().entrySet()) {
      out.write(" " + attribute.getKey() + "=\"" + escape(attribute.getValue(), true) + "\"");
    }
    String text = element.getText();
    if (element.getChildren().isEmpty() && text.isEmpty()) {
      out.write(" />" + myFormat.getLineSeparator());
      return;
    }
    out.write(">");
    if (element.getChildren().isEmpty()) {
      out.write(escape(text, false) + "</" + element.getName() + ">" + myFormat.getLineSeparator());
      return;
    }
    out.write(myFormat.getLineSeparator());
    for (Element child : element.getChildren()) write(child, indent + myFormat.getIndent(), out);
    out.write(indent + "</" + element.getName() + ">" + myFormat.getLineSeparator());
  }

  private static String escape(String s, boolean attribute) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append(attribute ? "&quot;" : "\""); break;
        // A carriage return or tab is written as it is; JDOM escapes both in attributes.
        case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
