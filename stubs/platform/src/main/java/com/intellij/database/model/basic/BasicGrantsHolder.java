// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.properties.Grants;
import org.jetbrains.annotations.NotNull;

/** An element that keeps the privileges granted on it (or, for a root, on everything). */
public interface BasicGrantsHolder<G> extends BasicElement {
  @NotNull Grants<G> getGrants();
}
