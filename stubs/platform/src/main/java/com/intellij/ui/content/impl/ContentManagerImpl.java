// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.ContentUI;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** Keeps the contents in order and the selected one, and tells the listeners of each change. */
public class ContentManagerImpl implements ContentManager {
  private final ContentUI myUI;
  private final boolean myCanCloseContents;
  private final Project myProject;
  private final List<Content> myContents = new ArrayList<>();
  private final List<ContentManagerListener> myListeners = new ArrayList<>();
  private Content mySelected;

  public ContentManagerImpl(ContentUI contentUI, boolean canCloseContents, Project project) {
    myUI = contentUI;
    myCanCloseContents = canCloseContents;
    myProject = project;
  }

  @Override
  public JComponent getComponent() {
    return myUI.getComponent();
  }

  @Override
  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  @Override
  public void addContent(Content content) {
    addContent(content, -1);
  }

  @Override
  public void addContent(Content content, int order) {
    int index = order < 0 || order > myContents.size() ? myContents.size() : order;
    myContents.add(index, content);
    content.setManager(this);
    ContentManagerEvent event = new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add);
    for (ContentManagerListener listener : new ArrayList<>(myListeners)) listener.contentAdded(event);
    if (mySelected == null) setSelectedContent(content);
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    int index = myContents.indexOf(content);
    if (index < 0) return false;
    ContentManagerEvent event = new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove);
    for (ContentManagerListener listener : new ArrayList<>(myListeners)) listener.contentRemoved(event);
    myContents.remove(index);
    content.setManager(null);
    // Removing the selected content leaves nothing selected here, whereas IntelliJ's manager
    // selects one of the remaining contents.
    if (mySelected == content) mySelected = null;
    if (dispose) Disposer.dispose(content);
    return true;
  }

  @Override
  public List<Content> getContentsList() {
    return new ArrayList<>(myContents);
  }

  @Override
  public int getIndexOfContent(Content content) {
    return myContents.indexOf(content);
  }

  @Override
  public Content getSelectedContent() {
    return mySelected;
  }

  @Override
  public void setSelectedContent(Content content) {
    setSelectedContent(content, false);
  }

  @Override
  public void setSelectedContent(Content content, boolean requestFocus) {
    if (!myContents.contains(content) || mySelected == content) return;
    mySelected = content;
    // Only one selectionChanged is fired, for the new content; IntelliJ's manager also fires one
    // with the remove operation for the content that loses the selection.
    ContentManagerEvent event = new ContentManagerEvent(this, content, myContents.indexOf(content), ContentManagerEvent.ContentOperation.add);
    for (ContentManagerListener listener : new ArrayList<>(myListeners)) listener.selectionChanged(event);
  }

  @Override
  public boolean isSelected(Content content) {
    return mySelected == content;
  }

  /**
   * Does nothing in this stub; IntelliJ's manager moves keyboard focus to the content's preferred
   * component.
   */
  @Override
  public void requestFocus(Content content, boolean forced) {
  }

  @Override
  public boolean canCloseAllContents() {
    return myCanCloseContents;
  }

  @Override
  public void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void dispose() {
    for (Content content : new ArrayList<>(myContents)) removeContent(content, true);
  }
}
