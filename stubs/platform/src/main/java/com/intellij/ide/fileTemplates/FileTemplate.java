// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.fileTemplates;

/** A template of a new file: a name, an extension and text with ${VARIABLE} places. */
public interface FileTemplate {
  String getName();

  String getExtension();

  String getText();

  /** The text with each ${NAME} replaced by the attribute of that name; names without an attribute stay. */
  default String getText(java.util.Properties attributes) throws java.io.IOException {
    String text = getText();
    // Platform uses Velocity; this only replaces.
    for (String name : attributes.stringPropertyNames()) text = text.replace("${" + name + "}", attributes.getProperty(name));
    return text;
  }
}
