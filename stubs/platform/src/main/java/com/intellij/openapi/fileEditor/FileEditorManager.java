// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's open editors; the stand-in host shows none. Opening a file makes its editors through the registered
 * {@code fileEditorProvider}s that accept it and selects it; opening a file already open selects it and gives its
 * editors again.
 */
public class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, FileEditor[]> myEditors = new LinkedHashMap<>();
  private final Map<VirtualFile, Editor> myTextEditors = new LinkedHashMap<>();
  private VirtualFile mySelectedFile;

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  /**
   * focusEditor is ignored here because nothing is shown, while IntelliJ moves focus into the
   * opened editor.
   */
  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor[] editors = myEditors.get(file);
    if (editors == null) {
      List<FileEditor> created = new ArrayList<>();
      for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
        if (provider.accept(myProject, file)) created.add(provider.createEditor(myProject, file));
      }
      editors = created.toArray(new FileEditor[0]);
      myEditors.put(file, editors);
    }
    mySelectedFile = file;
    return editors.clone();
  }

  public synchronized VirtualFile[] getOpenFiles() {
    return myEditors.keySet().toArray(VirtualFile.EMPTY_ARRAY);
  }

  /** The file of the selected editor: the one opened or selected last. */
  public synchronized VirtualFile[] getSelectedFiles() {
    return mySelectedFile == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelectedFile};
  }

  /** Opens the descriptor's file and gives a text editor of its document, the caret at the descriptor's offset. */
  public synchronized Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    openFile(descriptor.getFile(), focusEditor);
    Editor editor = myTextEditors.computeIfAbsent(
      descriptor.getFile(), file -> EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), myProject));
    editor.getCaretModel().moveToOffset(descriptor.getOffset());
    return editor;
  }

  /** The text editor of the selected file, if it was opened in one. */
  public synchronized Editor getSelectedTextEditor() {
    return mySelectedFile == null ? null : myTextEditors.get(mySelectedFile);
  }

  /** Closes the file's editors, disposing each; the selection moves to another open file, if any. */
  public synchronized void closeFile(VirtualFile file) {
    FileEditor[] editors = myEditors.remove(file);
    Editor textEditor = myTextEditors.remove(file);
    if (textEditor != null) EditorFactory.getInstance().releaseEditor(textEditor);
    if (editors != null) for (FileEditor editor : editors) Disposer.dispose(editor);
    if (file.equals(mySelectedFile)) {
      VirtualFile[] open = getOpenFiles();
      mySelectedFile = open.length == 0 ? null : open[open.length - 1];
    }
  }
}
