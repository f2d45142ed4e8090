// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/** The tabs of a run console window; the stand-in keeps the added contents in order. */
public class RunnerLayoutUi {
  private final List<Content> myContents = new ArrayList<>();

  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    return ContentFactory.getInstance().createContent(component, displayName, false);
  }

  /**
   * Unlike the platform, ignores tab, place and minimized flag.
   */
  public Content addContent(Content content, int defaultTabId, PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    myContents.add(content);
    return content;
  }

  public Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }
}
