// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

/** A message about the whole file (the linter could not run, say), with an action that shows details. */
public class JSLinterFileLevelAnnotation {
  private final String myMessage;
  private final AnAction myDetailsAction;
  private final Icon myIcon;

  public JSLinterFileLevelAnnotation(String message) {
    this(message, null);
  }

  public JSLinterFileLevelAnnotation(String message, AnAction detailsAction) {
    this(message, detailsAction, null);
  }

  private JSLinterFileLevelAnnotation(String message, AnAction detailsAction, Icon icon) {
    myMessage = message;
    myDetailsAction = detailsAction;
    myIcon = icon;
  }

  public JSLinterFileLevelAnnotation withIcon(Icon icon) {
    return new JSLinterFileLevelAnnotation(myMessage, myDetailsAction, icon);
  }

  public String getMessage() {
    return myMessage;
  }

  public AnAction getDetailsAction() {
    return myDetailsAction;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
