package com.jetbrains.php.workshop.generation;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Per-project state of the workshop: whether the project was set up as a workshop project. It is kept with the
 * project's state.
 */
@State(name = "PhpStormWorkshop", storages = @Storage("phpWorkshop.xml"))
public class PhpStormWorkshopService implements PersistentStateComponent<PhpStormWorkshopService.State> {

  /**
   * A new project starts with the flag off until the generator sets it or a stored state is
   * loaded.
   */
  private State myState = new State();

  public static PhpStormWorkshopService getInstance(@NotNull Project project) {
    return project.getService(PhpStormWorkshopService.class);
  }

  public boolean isEnabled() {
    return myState.enabled;
  }

  public void setEnabled(boolean enabled) {
    myState.enabled = enabled;
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // The loaded object itself becomes the state, so a later setEnabled writes into it.
    myState = state;
  }

  public static class State {
    /**
     * Public, so the platform's state serializer can read and write it.
     */
    public boolean enabled;
  }
}
