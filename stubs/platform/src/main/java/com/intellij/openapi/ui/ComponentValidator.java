// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JComponent;

/** Checks a component's content with a validator and keeps the last problem found (the host shows it as a tooltip). */
public class ComponentValidator {
  private static final String KEY = "ComponentValidator";
  private Supplier<ValidationInfo> myValidator;
  private ValidationInfo myValidationInfo;
  private JComponent myComponent;

  public ComponentValidator(Disposable parentDisposable) {
    Disposer.register(parentDisposable, () -> {
      if (myComponent != null) myComponent.putClientProperty(KEY, null);
    });
  }

  public ComponentValidator withValidator(Supplier<ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  public ComponentValidator installOn(JComponent component) {
    myComponent = component;
    component.putClientProperty(KEY, this);
    return this;
  }

  public static Optional<ComponentValidator> getInstance(JComponent component) {
    return Optional.ofNullable((ComponentValidator)component.getClientProperty(KEY));
  }

  /** Runs the validator again. */
  public void revalidate() {
    if (myValidator != null) myValidationInfo = myValidator.get();
  }

  public ValidationInfo getValidationInfo() {
    return myValidationInfo;
  }
}
