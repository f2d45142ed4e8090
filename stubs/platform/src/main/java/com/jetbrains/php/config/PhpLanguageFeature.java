// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;

/** A feature of the PHP language with the version that brought it. */
public enum PhpLanguageFeature {
  VARIADIC_FUNCTIONS(PhpLanguageLevel.PHP560),
  SCALAR_TYPE_HINTS(PhpLanguageLevel.PHP700),
  RETURN_TYPES(PhpLanguageLevel.PHP700),
  NULLABLES(PhpLanguageLevel.PHP710),
  RETURN_VOID(PhpLanguageLevel.PHP710),
  ITERABLE_TYPE_HINT(PhpLanguageLevel.PHP710),
  CLASS_CONSTANT_VISIBILITY(PhpLanguageLevel.PHP710),
  OBJECT_TYPE_HINT(PhpLanguageLevel.PHP720),
  TYPED_PROPERTIES(PhpLanguageLevel.PHP740),
  ARROW_FUNCTION_SYNTAX(PhpLanguageLevel.PHP740),
  SPREAD_OPERATOR_IN_ARRAY(PhpLanguageLevel.PHP740),
  UNION_TYPES(PhpLanguageLevel.PHP800),
  MIXED_TYPE_HINT(PhpLanguageLevel.PHP800),
  STATIC_RETURN_TYPE_HINT(PhpLanguageLevel.PHP800),
  NAMED_ARGUMENTS(PhpLanguageLevel.PHP800),
  NON_CAPTURING_CATCHES(PhpLanguageLevel.PHP800),
  MATCH_EXPRESSION(PhpLanguageLevel.PHP800),
  PROPERTY_PROMOTION(PhpLanguageLevel.PHP800);

  private final PhpLanguageLevel myMinimumLevel;

  PhpLanguageFeature(PhpLanguageLevel minimumLevel) {
    myMinimumLevel = minimumLevel;
  }

  public PhpLanguageLevel getMinimumLevel() {
    return myMinimumLevel;
  }

  /** Whether the project's language level has the feature. */
  public boolean isSupported(Project project) {
    return PhpLanguageLevel.current(project).hasFeature(this);
  }
}
