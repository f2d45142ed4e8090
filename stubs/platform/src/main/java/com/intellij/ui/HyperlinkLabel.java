// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** A label that acts as a link: clicking it tells its hyperlink listeners. */
public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new ArrayList<>();

  public HyperlinkLabel() {
    this("");
  }

  public HyperlinkLabel(String text) {
    super(text);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        doClick();
      }
    });
  }

  public HyperlinkLabel(String text, Color background) {
    this(text);
    setBackground(background);
  }

  public void setHyperlinkText(String text) {
    setText(text);
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myListeners.add(listener);
  }

  public void removeHyperlinkListener(HyperlinkListener listener) {
    myListeners.remove(listener);
  }

  /** Activates the link as a click does. */
  public void doClick() {
    HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, getText());
    for (HyperlinkListener listener : new ArrayList<>(myListeners)) listener.hyperlinkUpdate(event);
  }

  /** Sets a text whose part in {@code <hyperlink>} tags is the link; the stand-in shows the text without the tags. */
  public void setTextWithHyperlink(String text) {
    setText(text.replace("<hyperlink>", "").replace("</hyperlink>", ""));
  }
}
