// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

/** A position inside a file editor, such as a caret place. */
public interface FileEditorLocation extends Comparable<FileEditorLocation> {
  FileEditor getEditor();
}
