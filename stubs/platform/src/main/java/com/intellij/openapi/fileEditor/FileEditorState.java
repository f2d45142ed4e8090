// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

/** The state of an editor that navigation and reopening bring back. */
public interface FileEditorState {
  boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level);
}
