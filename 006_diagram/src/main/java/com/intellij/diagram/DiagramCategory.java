/*
 * Describes one switchable category: its name, icon and default state, plus three flags for what
 * the diagram must redo when it is switched (refresh the data model, lay out again, fit the view
 * to the content). Each shorter constructor chains to the next longer one and passes false for the
 * flag it omits.
 */
package com.intellij.diagram;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of node content or a view option that the user switches on and off. Categories are
 * ordered by name.
 */
public class DiagramCategory implements Comparable<DiagramCategory> {
  /**
   * A shared empty array, used for toArray calls and by providers without categories.
   */
  public static final DiagramCategory[] EMPTY_ARRAY = new DiagramCategory[0];

  @NotNull private final @Nls String myName;
  @Nullable private final Icon myIcon;
  private final boolean myEnabledByDefault;
  private final boolean myRefreshDataModel;
  private final boolean myRefreshLayout;
  private final boolean myFitContent;

  /**
   * Enabled by default, with all three refresh flags false.
   */
  public DiagramCategory(@NotNull @Nls String name, @Nullable Icon icon) {
    this(name, icon, true);
  }

  public DiagramCategory(@NotNull @Nls String name, @Nullable Icon icon, boolean enabledByDefault) {
    this(name, icon, enabledByDefault, false);
  }

  public DiagramCategory(@NotNull @Nls String name, @Nullable Icon icon, boolean enabledByDefault, boolean refreshDataModel) {
    this(name, icon, enabledByDefault, refreshDataModel, false);
  }

  public DiagramCategory(@NotNull @Nls String name, @Nullable Icon icon, boolean enabledByDefault, boolean refreshDataModel,
                         boolean refreshLayout) {
    this(name, icon, enabledByDefault, refreshDataModel, refreshLayout, false);
  }

  /**
   * Every field is final, so a category never changes after construction.
   */
  public DiagramCategory(@NotNull @Nls String name, @Nullable Icon icon, boolean enabledByDefault, boolean refreshDataModel,
                         boolean refreshLayout, boolean fitContent) {
    myName = name;
    myIcon = icon;
    myEnabledByDefault = enabledByDefault;
    myRefreshDataModel = refreshDataModel;
    myRefreshLayout = refreshLayout;
    myFitContent = fitContent;
  }

  @NotNull
  public @Nls String getName() {
    return myName;
  }

  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  /**
   * Content managers read this once, when they fill their enabled set.
   */
  public boolean isEnabledByDefault() {
    return myEnabledByDefault;
  }

  /** Switching the category changes which elements the data model holds. */
  public boolean isRefreshDataModel() {
    return myRefreshDataModel;
  }

  /**
   * Only the five- and six-argument constructors can set this; it is false otherwise.
   */
  public boolean isRefreshLayout() {
    return myRefreshLayout;
  }

  /**
   * Only the six-argument constructor can set this true.
   */
  public boolean isFitContent() {
    return myFitContent;
  }

  /**
   * Uses case-sensitive String.compareTo on names, so "Zed" sorts before "apple". Two categories
   * with the same name compare as 0, yet equals is not overridden, so they stay unequal objects.
   */
  @Override
  public int compareTo(@NotNull DiagramCategory o) {
    return myName.compareTo(o.myName);
  }

  @Override
  public String toString() {
    return myName;
  }
}
