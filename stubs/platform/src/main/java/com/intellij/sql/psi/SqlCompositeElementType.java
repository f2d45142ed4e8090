// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type of an SQL tree node that has children (a statement, a clause, an expression), known by its name; with the
 * kind of object that the node defines or, for a reference, refers to.
 */
public class SqlCompositeElementType extends IElementType {
  private static final Map<String, SqlCompositeElementType> ourTypes = new ConcurrentHashMap<>();
  private final ObjectKind myObjectKind;

  public SqlCompositeElementType(@NotNull String debugName) {
    this(debugName, ObjectKind.NONE);
  }

  public SqlCompositeElementType(@NotNull String debugName, @NotNull ObjectKind objectKind) {
    super(debugName, null);
    myObjectKind = objectKind;
    ourTypes.putIfAbsent(debugName, this);
  }

  public @NotNull ObjectKind getObjectKind() {
    return myObjectKind;
  }

  /** The composite type made under the name, once the interface that declares it is initialized. */
  public static @Nullable SqlCompositeElementType find(@NotNull String debugName) {
    return ourTypes.get(debugName);
  }
}
