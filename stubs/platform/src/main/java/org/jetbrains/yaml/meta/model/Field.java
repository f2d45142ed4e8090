// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

/** A key of a schema type, with the type of its value. */
public class Field {
  private final String myName;
  private final YamlMetaType myType;

  public Field(@NotNull String name, @NotNull YamlMetaType type) {
    myName = name;
    myType = type;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull YamlMetaType getDefaultType() {
    return myType;
  }
}
