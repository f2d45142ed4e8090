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

/**
 * A console whose printed text is buffered and then flushed into its editor's document. Each flushed line goes through
 * the console's message filters and those of the registered {@code consoleFilterProvider}s; the ranges they find are
 * the console's links.
 */
public class ConsoleViewImpl implements ConsoleView, DataProvider {
  private final Project myProject;
  private final boolean myViewer;
  private final StringBuilder myDeferredText = new StringBuilder();
  private final EditorImpl myEditor = new EditorImpl(new DocumentImpl(""));
  private final List<Filter> myFilters = new ArrayList<>();
  private final List<Filter.ResultItem> myLinks = new ArrayList<>();
  private List<Filter> myProvidedFilters;

  public ConsoleViewImpl(Project project, boolean viewer) {
    myProject = project;
    myViewer = viewer;
  }

  /** The scope tells where linked files are looked up; the stand-in's console has no predefined filters. */
  public ConsoleViewImpl(Project project, com.intellij.psi.search.GlobalSearchScope searchScope, boolean viewer,
                         boolean usePredefinedMessageFilter) {
    this(project, viewer);
  }

  /**
   * The content type is dropped in this stub, unlike IntelliJ's console, which keeps it for each
   * piece of text to colour it.
   */
  @Override
  public synchronized void print(String text, ConsoleViewContentType contentType) {
    myDeferredText.append(text);
  }

  public synchronized void flushDeferredText() {
    int start = myEditor.getDocument().getTextLength();
    String text = myDeferredText.toString();
    myEditor.getDocument().insertString(start, text);
    myDeferredText.setLength(0);
    if (myProvidedFilters == null) {
      myProvidedFilters = new ArrayList<>();
      if (myProject != null) {
        for (com.intellij.execution.filters.ConsoleFilterProvider provider : com.intellij.execution.filters.ConsoleFilterProvider.FILTER_PROVIDERS.getExtensionList()) {
          myProvidedFilters.addAll(List.of(provider.getDefaultFilters(myProject)));
        }
      }
    }
    List<Filter> filters = new ArrayList<>(myFilters);
    filters.addAll(myProvidedFilters);
    int lineStart = 0;
    while (lineStart < text.length()) {
      int lineEnd = text.indexOf('\n', lineStart) + 1;
      if (lineEnd == 0) lineEnd = text.length();
      String line = text.substring(lineStart, lineEnd);
      for (Filter filter : filters) {
        Filter.Result result = filter.applyFilter(line, start + lineEnd);
        if (result != null && result.getResultItems() != null) myLinks.addAll(result.getResultItems());
      }
      lineStart = lineEnd;
    }
  }

  /** The link the filters put at the offset of the console's text, or null. */
  public synchronized com.intellij.execution.filters.HyperlinkInfo getHyperlinkAt(int offset) {
    for (Filter.ResultItem item : myLinks) {
      if (item.getHyperlinkInfo() != null && item.getHighlightStartOffset() <= offset && offset < item.getHighlightEndOffset()) {
        return item.getHyperlinkInfo();
      }
    }
    return null;
  }

  @Override
  public synchronized void clear() {
    myDeferredText.setLength(0);
    myLinks.clear();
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

  /**
   * An empty body in this stub, so the editor is never released, unlike IntelliJ's console, which
   * releases its editor when disposed.
   */
  @Override
  public void dispose() {
  }
}
