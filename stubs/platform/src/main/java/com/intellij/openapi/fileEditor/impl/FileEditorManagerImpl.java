// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.util.Key;

/** The host's editor manager; only its keys are used. */
public final class FileEditorManagerImpl {
  /** User data of a file whose editor is being closed to be opened again. */
  public static final Key<Boolean> CLOSING_TO_REOPEN = Key.create("CLOSING_TO_REOPEN");

  private FileEditorManagerImpl() {
  }
}
