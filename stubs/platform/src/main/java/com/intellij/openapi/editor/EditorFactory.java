// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.impl.DocumentImpl;

public class EditorFactory {
  public static EditorFactory getInstance() {
    return ApplicationManager.getApplication().getService(EditorFactory.class);
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text);
  }

  /** The editors the factory made; the stand-in host makes none. */
  public Editor[] getAllEditors() {
    return new Editor[0];
  }
}
