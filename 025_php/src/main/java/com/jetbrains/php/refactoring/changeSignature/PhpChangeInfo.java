/*
 * Bundles the outcome of a change of signature for the platform's ChangeInfo interface. The new
 * values are stored as given, and each is...Changed method compares one of them with the
 * descriptor's reading of the current function at call time. The propagation set is never null,
 * because a null argument becomes an empty immutable set.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;

import java.util.Objects;
import java.util.Set;

/** A change of a PHP function's signature: the new parameters, visibility, name and return type. */
public class PhpChangeInfo implements ChangeInfo {
  private final PhpMethodDescriptor myDescriptor;
  private final PhpParameterInfo[] myNewParameters;
  private final String myNewVisibility;
  private final String myNewName;
  private final String myNewReturnType;
  private final Set<?> myMethodsToPropagate;
  private final boolean myGenerateDelegate;
  private final boolean myExpectedReturnTypeChanged;

  public PhpChangeInfo(PhpMethodDescriptor descriptor, PhpParameterInfo[] newParameters, String newVisibility, String newName,
                       String newReturnType, Set<?> methodsToPropagate, boolean generateDelegate, boolean expectedReturnTypeChanged) {
    myDescriptor = descriptor;
    myNewParameters = newParameters;
    myNewVisibility = newVisibility;
    myNewName = newName;
    myNewReturnType = newReturnType;
    myMethodsToPropagate = methodsToPropagate == null ? Set.of() : methodsToPropagate;
    myGenerateDelegate = generateDelegate;
    myExpectedReturnTypeChanged = expectedReturnTypeChanged;
  }

  @Override
  public Function getMethod() {
    return myDescriptor.getMethod();
  }

  public PhpParameterInfo[] getNewParameters() {
    return myNewParameters;
  }

  public String getNewVisibility() {
    return myNewVisibility;
  }

  @Override
  public String getNewName() {
    return myNewName;
  }

  public String getNewReturnType() {
    return myNewReturnType;
  }

  @Override
  public boolean isNameChanged() {
    return !Objects.equals(myNewName, myDescriptor.getName());
  }

  /** Whether parameters are added, removed or reordered. */
  @Override
  public boolean isParameterSetOrOrderChanged() {
    Parameter[] old = getMethod().getParameters();
    if (old.length != myNewParameters.length) return true;
    // Example: old parameters ($a, $b) with new infos of old indices [1, 0] have the same length,
    // but position 0 holds old index 1, so the result is true. A new parameter carries -1, so it
    // always differs from its position.
    for (int i = 0; i < myNewParameters.length; i++) if (myNewParameters[i].getOldIndex() != i) return true;
    return false;
  }

  @Override
  public boolean isReturnTypeChanged() {
    // The flag forces true even when the texts agree. The descriptor reports an undeclared return
    // type as an empty string, so a null new type against an undeclared one still counts as
    // changed.
    return myExpectedReturnTypeChanged || !Objects.equals(myNewReturnType, myDescriptor.getReturnTypeText());
  }

  public boolean isVisibilityChanged() {
    return !Objects.equals(myNewVisibility, myDescriptor.getVisibility());
  }

  public boolean isGenerateDelegate() {
    return myGenerateDelegate;
  }

  public Set<?> getMethodsToPropagate() {
    return myMethodsToPropagate;
  }
}
