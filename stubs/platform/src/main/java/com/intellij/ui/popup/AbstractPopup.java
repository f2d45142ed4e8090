// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.ListPopup;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** A popup with a caption; the stand-in host shows none and keeps the caption. */
public class AbstractPopup extends ListPopup {
  private String myCaption;

  public AbstractPopup(String title) {
    super(title);
    myCaption = title;
  }

  @Override
  public void setCaption(String title) {
    myCaption = title;
  }

  public String getCaption() {
    return myCaption;
  }

  /** The panel holding a popup's content. */
  public static class MyContentPanel extends JPanel {
    public MyContentPanel() {
      super(new BorderLayout());
    }
  }
}
