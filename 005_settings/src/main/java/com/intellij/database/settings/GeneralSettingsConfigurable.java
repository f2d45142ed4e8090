package com.intellij.database.settings;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;

/**
 * The "General" page of the database settings: the form of {@link GeneralSettingsComponent} over the application's
 * {@link DatabaseSettings}, made when the settings dialog shows the page and dropped when it closes.
 */
public final class GeneralSettingsConfigurable implements Configurable {
  private GeneralSettingsComponent myForm;

  @Override
  public String getDisplayName() {
    return "General";
  }

  @Override
  public JComponent createComponent() {
    // The form is built once and reused until disposeUIResources drops it.
    if (myForm == null) myForm = new GeneralSettingsComponent();
    return myForm.getComponent();
  }

  @Override
  public boolean isModified() {
    // Before the page is shown there is no form: nothing counts as modified, and apply and reset
    // do nothing.
    return myForm != null && myForm.isModified(DatabaseSettings.getSettings());
  }

  @Override
  public void apply() {
    if (myForm != null) myForm.apply(DatabaseSettings.getSettings());
  }

  @Override
  public void reset() {
    if (myForm != null) myForm.reset(DatabaseSettings.getSettings());
  }

  @Override
  public void disposeUIResources() {
    // The next createComponent builds a new form.
    myForm = null;
  }
}
