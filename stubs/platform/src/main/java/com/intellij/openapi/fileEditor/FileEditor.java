// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** An editor of one file in an editor tab. */
public interface FileEditor extends Disposable {
  JComponent getComponent();

  String getName();
}
