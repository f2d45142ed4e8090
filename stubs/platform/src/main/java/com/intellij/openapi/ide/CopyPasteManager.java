// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ide;

import com.intellij.openapi.application.ApplicationManager;

import java.awt.datatransfer.Transferable;

/** The clipboard; the stand-in host keeps the contents itself, so it works headless too. */
public class CopyPasteManager {
  private Transferable myContents;

  public static CopyPasteManager getInstance() {
    return ApplicationManager.getApplication().getService(CopyPasteManager.class);
  }

  public void setContents(Transferable content) {
    myContents = content;
  }

  public Transferable getContents() {
    return myContents;
  }
}
