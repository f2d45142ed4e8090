// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import java.util.ArrayList;
import java.util.List;

/** A console log view: printed text, with links that run an action when clicked. */
public class LoggingHandlerImpl extends LoggingHandlerBase {
  private final Project myProject;
  private final StringBuilder myText = new StringBuilder();
  private final List<HyperlinkInfo> myLinks = new ArrayList<>();
  private int myScrollOffset;
  private JTextArea myComponent;

  public LoggingHandlerImpl(String presentableName, Project project) {
    super(presentableName);
    myProject = project;
  }

  public synchronized void print(String text) {
    myText.append(text);
  }

  public synchronized void printHyperlink(String url) {
    myText.append(url);
  }

  public synchronized void printHyperlink(String text, HyperlinkInfo info) {
    myText.append(text);
    myLinks.add(info);
  }

  public synchronized void clear() {
    myText.setLength(0);
    myLinks.clear();
  }

  public synchronized void scrollTo(int offset) {
    myScrollOffset = offset;
  }

  public synchronized String getText() {
    return myText.toString();
  }

  /** Follows the index-th link printed since the last clear. */
  public void navigateLink(int index) {
    HyperlinkInfo link;
    synchronized (this) {
      link = myLinks.get(index);
    }
    link.navigate(myProject);
  }

  @Override
  public synchronized JComponent getComponent() {
    if (myComponent == null) {
      // Text printed after the component is made never reaches it in this stub, unlike the host's
      // console, which shows it as it comes.
      myComponent = new JTextArea(myText.toString());
      myComponent.setEditable(false);
    }
    return myComponent;
  }

  /** A console that shows ANSI colours. */
  public static class Colored extends LoggingHandlerImpl {
    public Colored(String presentableName, Project project) {
      super(presentableName, project);
    }
  }
}
