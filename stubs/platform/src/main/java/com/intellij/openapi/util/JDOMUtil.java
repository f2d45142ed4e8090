// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/** Reads XML into the JDOM stand-in's elements, handing the parsing on to the JDK's XML parser. */
public final class JDOMUtil {
  private JDOMUtil() {
  }

  public static Element load(InputStream stream) throws IOException, JDOMException {
    try (stream) {
      return load(new InputSource(stream));
    }
  }

  public static Element load(CharSequence text) throws IOException, JDOMException {
    return load(new InputSource(new StringReader(text.toString())));
  }

  private static Element load(InputSource source) throws IOException, JDOMException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return convert(factory.newDocumentBuilder().parse(source).getDocumentElement());
    }
    catch (SAXException | ParserConfigurationException e) {
      throw new JDOMException(e.getMessage(), e);
    }
  }

  private static Element convert(org.w3c.dom.Element node) {
    Element element = new Element(node.getTagName());
    for (int i = 0; i < node.getAttributes().getLength(); i++) {
      Node attribute = node.getAttributes().item(i);
      element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
    }
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Whitespace-only text between elements is kept as content here, unlike the platform's
      // JDOMUtil.load, which drops that boundary whitespace.
      if (child instanceof org.w3c.dom.Element) element.addContent(convert((org.w3c.dom.Element)child));
      else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        element.addContent(child.getNodeValue());
      }
    }
    return element;
  }
}
