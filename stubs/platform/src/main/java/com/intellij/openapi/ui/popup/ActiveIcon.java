// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

/** An icon with one look while its popup is active and another while it is not. */
public class ActiveIcon {
  private final Icon myRegular;
  private final Icon myInactive;

  public ActiveIcon(Icon regular, Icon inactive) {
    myRegular = regular;
    myInactive = inactive;
  }

  public Icon getRegular() {
    return myRegular;
  }

  public Icon getInactive() {
    return myInactive;
  }
}
