// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class EditorFactory {
  private final List<Editor> myEditors = new ArrayList<>();

  public static EditorFactory getInstance() {
    return ApplicationManager.getApplication().getService(EditorFactory.class);
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text);
  }

  /** An editor of the document in the project, listed until it is released. */
  public synchronized Editor createEditor(Document document, Project project) {
    Editor editor = new EditorImpl(document, project);
    myEditors.add(editor);
    return editor;
  }

  public synchronized void releaseEditor(Editor editor) {
    myEditors.remove(editor);
  }

  /** The editors the factory made and has not released: those the host's editor managers have open. */
  public synchronized Editor[] getAllEditors() {
    return myEditors.toArray(new Editor[0]);
  }
}
