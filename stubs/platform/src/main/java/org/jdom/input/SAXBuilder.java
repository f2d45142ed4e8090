// Stand-in of the host's API, written from this project's callers.
package org.jdom.input;

import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Document;
import org.jdom.JDOMException;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in of the host's JDOM package: parses a stream into a document through JDOMUtil. */
public class SAXBuilder {
  public Document build(InputStream stream) throws JDOMException, IOException {
    return new Document(JDOMUtil.load(stream));
  }

  private final java.util.Map<String, Boolean> myFeatures = new java.util.HashMap<>();

  /** Parser features; the stand-in's parser never loads external entities or DTDs, whatever is set. */
  public void setFeature(String name, boolean value) {
    myFeatures.put(name, value);
  }
}
