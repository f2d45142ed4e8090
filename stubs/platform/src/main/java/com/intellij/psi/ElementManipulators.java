// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the manipulator registered for an element's class (or a superclass or interface of it). */
public final class ElementManipulators {
  private static final Map<Class<?>, ElementManipulator<?>> ourManipulators = new ConcurrentHashMap<>();

  private ElementManipulators() {
  }

  /** Registration, as a plug-in's manipulator extension does it. */
  public static <T extends PsiElement> void register(@NotNull Class<T> elementClass, @NotNull ElementManipulator<T> manipulator) {
    ourManipulators.put(elementClass, manipulator);
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(@NotNull T element) {
    // When several registered classes match, hash order picks one here; the platform prefers the
    // most specific class.
    for (Map.Entry<Class<?>, ElementManipulator<?>> entry : ourManipulators.entrySet()) {
      if (entry.getKey().isInstance(element)) return (ElementManipulator<T>)entry.getValue();
    }
    return null;
  }

  public static <T extends PsiElement> T handleContentChange(@NotNull T element, @NotNull TextRange range, String text) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IllegalStateException("No manipulator for " + element);
    return manipulator.handleContentChange(element, range, text);
  }

  public static <T extends PsiElement> T handleContentChange(@NotNull T element, String text) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IllegalStateException("No manipulator for " + element);
    return manipulator.handleContentChange(element, text);
  }
}
