// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** An editor of one file in an editor tab. */
public interface FileEditor extends Disposable {
  JComponent getComponent();

  String getName();

  default JComponent getPreferredFocusedComponent() {
    return getComponent();
  }

  default void setState(FileEditorState state) {
  }

  default boolean isModified() {
    return false;
  }

  default boolean isValid() {
    return true;
  }

  default void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
  }

  default void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
  }

  default FileEditorLocation getCurrentLocation() {
    return null;
  }
}
