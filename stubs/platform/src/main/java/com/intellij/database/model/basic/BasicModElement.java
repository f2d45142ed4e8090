// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

/** An element of a modifiable schema model: it has a meta object, families of children, and properties it exports. */
public interface BasicModElement extends BasicElement {
  @Nullable BasicModElement getParent();

  @Nullable BasicFamily<?> getParentFamily();

  @Nullable BasicDatabase getDatabase();

  @Nullable BasicSchema getSchema();

  @NotNull BasicMetaObject<?> getMetaObject();

  /** The model of the element; null for a light element that stands alone. */
  @Nullable BasicModel getModel();

  void setName(@NotNull String name);

  /** The kinds of the element's families, in the order of {@link #getFamilies()}. */
  @NotNull List<ObjectKind> getFamilyKinds();

  @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies();

  @Override
  @NotNull JBIterable<? extends BasicModElement> getChildren();

  @Override
  @Nullable ModFamily<?> familyOf(@NotNull ObjectKind kind);

  boolean hasChildren();

  /** Hands each property that differs from its default to the consumer, as a name and its text. */
  void exportProperties(@NotNull NameValueConsumer<String> consumer);

  /** Sets every property from the map of names to texts; a property the map lacks gets its default. */
  void importProperties(@NotNull Map<String, String> properties);

  @NotNull String identity();

  @NotNull String identity(boolean includingSurrogate);

  /** The text the element is ordered by among the elements shown beside it. */
  @NotNull String calculateDisplayOrder();

  @Nullable String getRealName();

  @Nullable String getNaturalName();

  @NotNull Iterable<? extends BasicElement> getPredecessors();

  boolean isElementSurrogate();

  @NotNull String getDisplayName();
}
