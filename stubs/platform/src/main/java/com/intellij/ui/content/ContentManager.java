// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.List;

/** An ordered list of contents, one of them selected. */
public interface ContentManager extends Disposable {
  JComponent getComponent();

  ContentFactory getFactory();

  void addContent(Content content);

  void addContent(Content content, int order);

  boolean removeContent(Content content, boolean dispose);

  List<Content> getContentsList();

  int getIndexOfContent(Content content);

  Content getSelectedContent();

  void setSelectedContent(Content content);

  void setSelectedContent(Content content, boolean requestFocus);

  boolean isSelected(Content content);

  void requestFocus(Content content, boolean forced);

  boolean canCloseAllContents();

  void addContentManagerListener(ContentManagerListener listener);
}
