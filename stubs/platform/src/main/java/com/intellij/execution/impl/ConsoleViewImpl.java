// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actions.ScrollToTheEndToolbarAction;
import com.intellij.openapi.editor.actions.ToggleUseSoftWrapsToolbarAction;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/** A console whose printed text is buffered and then flushed into its editor's document. */
public class ConsoleViewImpl implements ConsoleView, DataProvider {
  private final Project myProject;
  private final boolean myViewer;
  private final StringBuilder myDeferredText = new StringBuilder();
  private final EditorImpl myEditor = new EditorImpl(new DocumentImpl(""));
  private final List<Filter> myFilters = new ArrayList<>();

  public ConsoleViewImpl(Project project, boolean viewer) {
    myProject = project;
    myViewer = viewer;
  }

  @Override
  public synchronized void print(String text, ConsoleViewContentType contentType) {
    myDeferredText.append(text);
  }

  public synchronized void flushDeferredText() {
    myEditor.getDocument().insertString(myEditor.getDocument().getTextLength(), myDeferredText);
    myDeferredText.setLength(0);
  }

  @Override
  public synchronized void clear() {
    myDeferredText.setLength(0);
    myEditor.getDocument().deleteString(0, myEditor.getDocument().getTextLength());
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public JComponent getComponent() {
    return myEditor.getContentComponent();
  }

  @Override
  public void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }

  public List<Filter> getFilters() {
    return myFilters;
  }

  @Override
  public AnAction[] createConsoleActions() {
    return new AnAction[]{new ToggleUseSoftWrapsToolbarAction(), new ScrollToTheEndToolbarAction(myEditor)};
  }

  @Override
  public Object getData(String dataId) {
    return CommonDataKeys.EDITOR.is(dataId) ? myEditor : null;
  }

  @Override
  public void dispose() {
  }
}
