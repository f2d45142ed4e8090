package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of element managers: keeps the provider and presents node items by their text, with a
 * bold title.
 */
public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  public static final SimpleTextAttributes DEFAULT_TEXT_ATTR = SimpleTextAttributes.REGULAR_ATTRIBUTES;
  public static final SimpleTextAttributes DEFAULT_TITLE_ATTR = SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES;

  /**
   * Null until setUmlProvider is called.
   */
  private DiagramProvider<T> myProvider;

  public void setUmlProvider(@NotNull DiagramProvider<T> provider) {
    myProvider = provider;
  }

  public DiagramProvider<T> getUmlProvider() {
    return myProvider;
  }

  /** The title in the style getTitleAttributes gives. */
  @Override
  @Nullable
  public SimpleColoredText getPresentableElementTitle(T element) {
    String title = getElementTitle(element);
    // The style comes from getTitleAttributes and the colour from the default bold attributes; a
    // null title gives no title.
    return title == null ? null : new SimpleColoredText(title, new SimpleTextAttributes(getTitleAttributes(element), DEFAULT_TITLE_ATTR.getFgColor()));
  }

  /** The style of the element's title: bold unless a subclass says otherwise. */
  public int getTitleAttributes(T element) {
    return DEFAULT_TITLE_ATTR.getStyle();
  }

  /** The text of a node item: its string form. */
  @Nullable
  public SimpleColoredText getItemName(@Nullable Object element, @NotNull DiagramState presentation) {
    // A null element gives null.
    return element == null ? null : new SimpleColoredText(element.toString(), DEFAULT_TEXT_ATTR);
  }

  /** The type column of a node item; none by default. */
  @Nullable
  public SimpleColoredText getItemType(@Nullable Object element) {
    return null;
  }

  @Nullable
  public Icon getItemIcon(@Nullable Object element, @NotNull DiagramState presentation) {
    return null;
  }

  @Nullable
  public @Nls String getNodeTooltip(T element) {
    // The tooltip is the title itself, so it is null when the title is.
    return getElementTitle(element);
  }

  /** Whether the child belongs inside the parent's node; nothing does by default. */
  public boolean isContainerFor(T parent, T child) {
    return false;
  }
}
