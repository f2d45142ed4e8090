// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

/** The editor settings of the IDE. */
@Service(Service.Level.APP)
public final class EditorSettingsExternalizable {
  /**
   * Held in memory only; the platform saves these settings.
   */
  private boolean myShowInlineLocalDialog = true;
  private boolean myVariableInplaceRenameEnabled = true;

  public static EditorSettingsExternalizable getInstance() {
    return ApplicationManager.getApplication().getService(EditorSettingsExternalizable.class);
  }

  /** Whether Inline asks, for a variable used more than once, to inline all its uses or only this one. */
  public boolean isShowInlineLocalDialog() {
    return myShowInlineLocalDialog;
  }

  public void setShowInlineLocalDialog(boolean value) {
    myShowInlineLocalDialog = value;
  }

  /** Whether Rename and Introduce edit names in the editor instead of in a dialog. */
  public boolean isVariableInplaceRenameEnabled() {
    return myVariableInplaceRenameEnabled;
  }

  public void setVariableInplaceRenameEnabled(boolean value) {
    myVariableInplaceRenameEnabled = value;
  }
}
