// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.fileTemplates;

/** A template of a new file: a name, an extension and text with ${VARIABLE} places. */
public interface FileTemplate {
  String getName();

  String getExtension();

  String getText();
}
