// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.script.CompositeText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.IdentityHashMap;
import java.util.Map;

/** Where a model keeps the source texts of its elements (routine bodies, view queries). */
public class ModelTextStorage {
  private final Map<Object, CompositeText> myTexts = new IdentityHashMap<>();

  public @Nullable CompositeText getText(@NotNull Object element) {
    return myTexts.get(element);
  }

  public void setText(@NotNull Object element, @Nullable CompositeText text) {
    if (text == null) myTexts.remove(element);
    else myTexts.put(element, text);
  }
}
