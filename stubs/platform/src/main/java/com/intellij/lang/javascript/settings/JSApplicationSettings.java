// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

/** The application-wide JavaScript and TypeScript settings: here, those of auto-import. */
@Service(Service.Level.APP)
public final class JSApplicationSettings {
  /**
   * These fields live only in memory here, so changes last one run; the host's service persists
   * them as application settings.
   */
  private volatile boolean myUseJavaScriptAutoImport = true;
  private volatile boolean myUseTypeScriptAutoImport = true;
  private volatile boolean myAddUnambiguousImportsOnCodeCompletion = true;
  private volatile boolean myShowAutoImportPopup = true;
  private volatile boolean myAddUnambiguousImportsOnTheFly;

  public static JSApplicationSettings getInstance() {
    return ApplicationManager.getApplication().getService(JSApplicationSettings.class);
  }

  public boolean isUseJavaScriptAutoImport() {
    return myUseJavaScriptAutoImport;
  }

  public void setUseJavaScriptAutoImport(boolean value) {
    myUseJavaScriptAutoImport = value;
  }

  public boolean isUseTypeScriptAutoImport() {
    return myUseTypeScriptAutoImport;
  }

  public void setUseTypeScriptAutoImport(boolean value) {
    myUseTypeScriptAutoImport = value;
  }

  public boolean isAddUnambiguousImportsOnCodeCompletion() {
    return myAddUnambiguousImportsOnCodeCompletion;
  }

  public void setAddUnambiguousImportsOnCodeCompletion(boolean value) {
    myAddUnambiguousImportsOnCodeCompletion = value;
  }

  public boolean isShowAutoImportPopup() {
    return myShowAutoImportPopup;
  }

  public void setShowAutoImportPopup(boolean value) {
    myShowAutoImportPopup = value;
  }

  public boolean isAddUnambiguousImportsOnTheFly() {
    return myAddUnambiguousImportsOnTheFly;
  }

  public void setAddUnambiguousImportsOnTheFly(boolean value) {
    myAddUnambiguousImportsOnTheFly = value;
  }
}
