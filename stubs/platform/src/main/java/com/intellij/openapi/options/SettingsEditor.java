// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** Edits settings of type S in a component made once, on first request. */
public abstract class SettingsEditor<S> implements Disposable {
  private final List<SettingsEditorListener> myListeners = new ArrayList<>();
  private JComponent myComponent;

  protected abstract void resetEditorFrom(S s);

  protected abstract void applyEditorTo(S s) throws Exception;

  protected abstract JComponent createEditor();

  public final JComponent getComponent() {
    if (myComponent == null) myComponent = createEditor();
    return myComponent;
  }

  public void resetFrom(S s) {
    resetEditorFrom(s);
  }

  /**
   * Declares any Exception, whereas the platform's applyTo declares only ConfigurationException.
   */
  public void applyTo(S s) throws Exception {
    applyEditorTo(s);
  }

  public void addSettingsEditorListener(SettingsEditorListener listener) {
    myListeners.add(listener);
  }

  public void removeSettingsEditorListener(SettingsEditorListener listener) {
    myListeners.remove(listener);
  }

  protected void fireEditorStateChanged() {
    for (SettingsEditorListener listener : new ArrayList<>(myListeners)) listener.stateChanged(this);
  }

  @Override
  public void dispose() {
  }
}
