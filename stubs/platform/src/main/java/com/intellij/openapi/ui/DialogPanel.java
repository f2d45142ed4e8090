// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import javax.swing.JPanel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A panel whose components are bound to settings: it applies them, resets them and tells whether they were changed. */
public class DialogPanel extends JPanel {
  private final List<Runnable> myApplyCallbacks = new CopyOnWriteArrayList<>();
  private final List<Runnable> myResetCallbacks = new CopyOnWriteArrayList<>();
  private final List<BooleanSupplier> myIsModifiedCallbacks = new CopyOnWriteArrayList<>();

  /** Binds a component: how its value is applied to the settings, reset from them, and told apart from them. */
  public void bind(Runnable apply, Runnable reset, BooleanSupplier isModified) {
    myApplyCallbacks.add(apply);
    myResetCallbacks.add(reset);
    myIsModifiedCallbacks.add(isModified);
  }

  public void apply() {
    myApplyCallbacks.forEach(Runnable::run);
  }

  public void reset() {
    myResetCallbacks.forEach(Runnable::run);
  }

  public boolean isModified() {
    return myIsModifiedCallbacks.stream().anyMatch(BooleanSupplier::getAsBoolean);
  }
}
