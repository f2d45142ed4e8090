package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names, presents and lists the content of a provider's elements.
 */
public interface DiagramElementManager<T> {
  /** The element the diagram of the context would be built for, or null. */
  @Nullable
  T findInDataContext(@NotNull DataContext context);

  /** All elements of the context a diagram could show; by default the one findInDataContext gives. */
  @NotNull
  default Collection<T> findElementsInDataContext(@NotNull DataContext context) {
    T element = findInDataContext(context);
    // A null element yields an empty list; List.of would reject a null entry.
    return element == null ? List.of() : List.of(element);
  }

  /**
   * The element may be null, and implementations must handle that.
   */
  boolean isAcceptableAsNode(@Nullable Object element);

  /** Whether a diagram can start from the element; by default any element that can be a node. */
  default boolean canBeBuiltFrom(@Nullable Object element) {
    return isAcceptableAsNode(element);
  }

  /** The title of the diagram editor showing the element with the others. */
  @Nullable
  default @Nls String getEditorTitle(T element, @NotNull Collection<T> additionalElements) {
    // By default the additional elements do not change the title.
    return getElementTitle(element);
  }

  /** The title of the editor restoring a saved diagram state; by default as for a new diagram. */
  @Nullable
  default @Nls String getEditorTitle(T element, @NotNull DiagramState presentation, @NotNull Collection<T> additionalElements) {
    return getEditorTitle(element, additionalElements);
  }

  @Nullable
  @Nls String getElementTitle(T element);

  /** The title as coloured text for a node header; plain text of getElementTitle by default. */
  @Nullable
  default SimpleColoredText getPresentableElementTitle(T element) {
    String title = getElementTitle(element);
    // A null title gives null rather than empty coloured text.
    return title == null ? null : new SimpleColoredText(title, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  /** The items shown in the body of the element's node, such as fields and methods. */
  default Object @Nullable [] getNodeItems(T parent) {
    // A new empty array on each call, so by default nodes show no items. The result is declared
    // nullable, although this default never returns null.
    return new Object[0];
  }
}
