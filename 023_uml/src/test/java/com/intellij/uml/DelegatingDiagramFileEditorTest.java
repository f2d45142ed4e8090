package com.intellij.uml;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.AlreadyDisposedException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DelegatingDiagramFileEditorTest {
  @Test
  void handsTheStateAskedForMeanwhileToTheRealEditorAndRefusesUseAfterDispose() {
    VirtualFile file = new UmlVirtualFileSystem().findFileByPath("TEST/a");
    DelegatingDiagramFileEditor editor = new DelegatingDiagramFileEditor(file);
    DiagramState state = DiagramState.empty(null);
    editor.setUmlState(state);

    DumbDiagramFileEditor real = new DumbDiagramFileEditor(file);
    editor.setDelegate(real);
    assertSame(state, real.getLastUmlStateWeWereAskedToSet());
    assertSame(real.getComponent(), editor.getComponent());
    assertTrue(editor.isValid());

    editor.dispose();
    assertFalse(editor.isValid());
    assertThrows(AlreadyDisposedException.class, editor::getComponent);
  }
}
