// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The type of a YAML value in a schema: it knows the fields (keys) that a mapping of this type may hold. */
public abstract class YamlMetaType {
  private final String myTypeName;

  protected YamlMetaType(@NotNull String typeName) {
    myTypeName = typeName;
  }

  public @NotNull String getTypeName() {
    return myTypeName;
  }

  /** The field under the key, or null when this type has no such key. */
  public @Nullable Field findFeatureByName(@NotNull String name) {
    // Always null here, unlike the real method, which is abstract.
    return null;
  }
}
