package com.intellij.diagram;

import com.intellij.psi.search.scope.packageSet.NamedScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scopes a diagram may be limited to and the current one.
 */
public abstract class DiagramScopeManager<T> {
  @Nullable private NamedScope myCurrentScope;

  public abstract NamedScope @NotNull [] getScopes();

  @Nullable
  public NamedScope getCurrentScope() {
    return myCurrentScope;
  }

  public void setCurrentScope(@Nullable NamedScope scope) {
    myCurrentScope = scope;
  }

  /** Selects the scope with the given id; an unknown or null id clears the current scope. */
  public void setCurrentScope(@Nullable String scopeId) {
    NamedScope found = null;
    for (NamedScope scope : getScopes()) {
      // There is no break, so if several scopes share the id the last one wins; a null id never
      // equals, leaving found null.
      if (scope.getScopeId().equals(scopeId)) found = scope;
    }
    myCurrentScope = found;
  }
}
