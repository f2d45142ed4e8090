package com.jetbrains.php.lang.inspections;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The exception classes code throws, as the exception analysis finds them, and the throwable part of a type. */
public final class PhpThrownExceptionsAnalyzer {
  /**
   * Static helpers only.
   */
  private PhpThrownExceptionsAnalyzer() {
  }

  /** The FQNs of the classes the scope may throw: all of them, or those thrown in the range (strictly: at the range). */
  public static @NotNull Set<String> getExceptionClasses(@NotNull PhpScopeHolder scope, @Nullable TextRange thrownRange, boolean strict) {
    // Linked, so classes keep the order they are first met in, and a class thrown in several
    // places is kept once.
    Set<String> classes = new LinkedHashSet<>();
    for (PhpExceptionAnalysisService.PhpThrownExceptionItem item : PhpExceptionAnalysisService.getThrownExceptions(scope, thrownRange, null, strict)) {
      // One item may be typed with several classes, as with a union type; every one of them is
      // taken.
      classes.addAll(item.getException().getTypes());
    }
    return classes;
  }

  /** The classes of the type that are \Throwable or extend it. */
  public static @NotNull Set<String> filterNonThrowable(@NotNull PhpType type, @NotNull Project project) {
    PhpIndex index = PhpIndex.getInstance(project);
    // Linked, so the result keeps the order the type lists its classes in.
    Set<String> throwable = new LinkedHashSet<>();
    for (String fqn : type.getTypes()) {
      // The name is fully qualified with its leading backslash, the form the type's entries use.
      if (PhpType.findSuper("\\Throwable", fqn, index)) throwable.add(fqn);
    }
    return throwable;
  }
}
