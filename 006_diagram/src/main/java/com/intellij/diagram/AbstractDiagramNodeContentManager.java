/*
 * Keeps the set of enabled content categories for a diagram's nodes. The set is filled once from
 * each category's default on the first call to isCategoryEnabled or setCategoryEnabled, so later
 * switches override the defaults. getEnabledCategories then filters getContentCategories through
 * the set and keeps its order.
 */
package com.intellij.diagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * A content manager that starts with each category's default and remembers what is switched.
 */
public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
  /**
   * A concurrent set lets reads and switches from different threads go without a lock; only the
   * one-time fill is synchronized.
   */
  private final Set<DiagramCategory> myEnabled = ConcurrentHashMap.newKeySet();
  private boolean myInitialized;

  private synchronized void init() {
    if (myInitialized) return;
    myInitialized = true;
    for (DiagramCategory category : getContentCategories()) {
      if (category.isEnabledByDefault()) myEnabled.add(category);
    }
  }

  @Override
  public boolean isCategoryEnabled(@NotNull DiagramCategory category) {
    init();
    return myEnabled.contains(category);
  }

  @Override
  public void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled) {
    // Filling the defaults first means a later first read cannot re-add a category switched off
    // here.
    init();
    if (enabled) myEnabled.add(category);
    else myEnabled.remove(category);
  }

  @Override
  public DiagramCategory @NotNull [] getEnabledCategories() {
    // Categories in the set that getContentCategories does not return are left out. For example,
    // with A on and B off, the result is [A].
    List<DiagramCategory> result = new ArrayList<>();
    for (DiagramCategory category : getContentCategories()) {
      if (isCategoryEnabled(category)) result.add(category);
    }
    return result.toArray(DiagramCategory.EMPTY_ARRAY);
  }
}
