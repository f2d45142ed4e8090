// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Getter;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/** A settings page made of a form class (made when the page opens) over the settings a getter gives. */
public final class SimpleConfigurable<UI extends ConfigurableUi<S>, S> implements Configurable {
  private final String myId;
  private final String myDisplayName;
  private final Class<UI> myUiClass;
  private final Getter<S> mySettingsGetter;
  private UI myUi;

  private SimpleConfigurable(String id, String displayName, Class<UI> uiClass, Getter<S> settingsGetter) {
    myId = id;
    myDisplayName = displayName;
    myUiClass = uiClass;
    mySettingsGetter = settingsGetter;
  }

  public static <UI extends ConfigurableUi<S>, S> @NotNull SimpleConfigurable<UI, S> create(@NotNull String id, @NotNull String displayName,
                                                                                          @NotNull Class<UI> uiClass,
                                                                                          @NotNull Getter<S> settingsGetter) {
    return new SimpleConfigurable<>(id, displayName, uiClass, settingsGetter);
  }

  public @NotNull String getId() {
    return myId;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public JComponent createComponent() {
    if (myUi == null) {
      myUi = com.intellij.ide.plugins.PluginManagerCore.instantiate(myUiClass);
      myUi.reset(mySettingsGetter.get());
    }
    return myUi.getComponent();
  }

  @Override
  public boolean isModified() {
    return myUi != null && myUi.isModified(mySettingsGetter.get());
  }

  /**
   * Declares no ConfigurationException here, while the platform's apply may throw one from the
   * form's apply.
   */
  @Override
  public void apply() {
    if (myUi != null) myUi.apply(mySettingsGetter.get());
  }

  @Override
  public void reset() {
    if (myUi != null) myUi.reset(mySettingsGetter.get());
  }

  @Override
  public void disposeUIResources() {
    myUi = null;
  }
}
