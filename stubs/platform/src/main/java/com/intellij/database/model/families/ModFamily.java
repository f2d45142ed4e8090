// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicFamily;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The children of one kind of a modifiable model element. */
public interface ModFamily<E extends BasicModElement> extends BasicFamily<E>, Iterable<E> {
  @NotNull ObjectKind getKind();

  /** The element that holds the family; null for a family that holds nothing. */
  @Nullable BasicModElement getOwner();

  /** Makes a new element with default properties and adds it at the end of the family. */
  @NotNull E createNewOne();

  void remove(@NotNull E element);

  @Override
  @NotNull JBIterable<E> jbi();

  @NotNull List<E> toList();

  int size();

  boolean isEmpty();

  /** Puts the elements into the family's order. */
  void sort();

  /** Marks every element; the ones not renewed before {@link #removeSyncPendingChildren()} are removed then. */
  void markChildrenAsSyncPending();

  void removeSyncPendingChildren();
}
