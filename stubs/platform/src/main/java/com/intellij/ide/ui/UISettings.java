// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.ui;

import com.intellij.openapi.application.ApplicationManager;

/** The appearance settings; a change is told to UISettingsListener.TOPIC on the application's bus. */
public class UISettings {
  public static UISettings getInstance() {
    return ApplicationManager.getApplication().getService(UISettings.class);
  }

  public void fireUISettingsChanged() {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this);
  }
}
