package com.intellij.uml.editors;

import com.intellij.openapi.graph.view.NodeCellEditor;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** Edits a diagram node in place: the node's component, whose item list takes the keyboard. */
public class DiagramNodeCellEditor extends AbstractCellEditor implements NodeCellEditor {
  @NotNull private final JComponent myEditor;

  public DiagramNodeCellEditor(@NotNull JComponent editor) {
    myEditor = editor;
  }

  @NotNull
  public JComponent getEditor() {
    return myEditor;
  }

  @Override
  public Object getCellEditorValue() {
    // Always null: there is no value to commit, since the editing happens inside the component
    // itself.
    return null;
  }
}
