/*
 * Checks whether a declaration, or a type through its type annotations, carries any of three
 * Nullable annotations given by qualified name.
 */
package com.intellij.uml.java.utils;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Whether a declaration or type is marked nullable by one of the usual annotations. */
public final class NullabilityUtils {
  private static final List<String> NULLABLE_ANNOTATIONS =
    List.of("org.jetbrains.annotations.Nullable", "javax.annotation.Nullable", "androidx.annotation.Nullable");

  private NullabilityUtils() {
  }

  public static boolean isNullable(@Nullable PsiModifierListOwner owner) {
    // A null owner gives false, and one matching annotation is enough for true.
    return owner != null && NULLABLE_ANNOTATIONS.stream().anyMatch(owner::hasAnnotation);
  }

  public static boolean isNullable(@Nullable PsiType type, @Nullable Project project) {
    return type != null && NULLABLE_ANNOTATIONS.stream().anyMatch(type::hasAnnotation);
  }
}
