/*
 * Keeps the project's WordPress settings as one State object that the platform's persistence
 * writes to wordpress.xml through getState and puts back through loadState. Callers reach the
 * service with getInstance and read isEnabled or the State's public fields.
 */
package com.jetbrains.php.wordpress.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's WordPress settings: whether WordPress support is on, and the WordPress installation folder.
 */
@State(name = "WordPressSettings", storages = @Storage("wordpress.xml"))
public class WPDataService implements PersistentStateComponent<WPDataService.State> {
  /**
   * Starts as a fresh State, so until a state is loaded, support reads as off and the path as
   * null.
   */
  private State myState = new State();

  public static WPDataService getInstance(@NotNull Project project) {
    return project.getService(WPDataService.class);
  }

  public boolean isEnabled() {
    return myState.isEnabled();
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Replaces the reference rather than copying fields, so a State taken earlier from getState
    // stops reflecting the service.
    myState = state;
  }

  public static class State {
    public boolean enabled;
    public @Nullable String wpPath;

    public boolean isEnabled() {
      return enabled;
    }

    public @Nullable String getWPPath() {
      return wpPath;
    }
  }
}
