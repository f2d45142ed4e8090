package com.jetbrains.php.codeInsight.dataFlow.reachingDefinition;

import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells from a condition which names are defined (true) or known to be undefined (false) on the branch the flow takes,
 * such as the function a {@code function_exists('f')} guard checks. Names are kept as {@link #normalizeName} gives them.
 */
public abstract class PhpReachingDefinitionsDFAnalyzer extends PhpConditionDFAnalyzer<Map<String, Boolean>> {
  /** The form names are compared in. */
  public String normalizeName(String name) {
    // Returns the name unchanged; subclasses override this to compare names in another form.
    return name;
  }

  @Override
  public Map<String, Boolean> and(Map<String, Boolean> value1, Map<String, Boolean> value2, boolean result) {
    return result ? union(value1, value2) : intersection(value1, value2);
  }

  @Override
  public Map<String, Boolean> or(Map<String, Boolean> value1, Map<String, Boolean> value2, boolean result) {
    return result ? intersection(value1, value2) : union(value1, value2);
  }

  @Override
  protected Map<String, Boolean> getEmpty() {
    // Immutable, but union copies its first argument into a new HashMap, so this map is never
    // written.
    return Map.of();
  }

  private static Map<String, Boolean> union(Map<String, Boolean> first, Map<String, Boolean> second) {
    Map<String, Boolean> result = new HashMap<>(first);
    // For a name in both maps, true wins: {f=false} and {f=true} give {f=true}.
    second.forEach((name, defined) -> result.merge(name, defined, Boolean::logicalOr));
    return result;
  }

  private static Map<String, Boolean> intersection(Map<String, Boolean> first, Map<String, Boolean> second) {
    Map<String, Boolean> result = new HashMap<>();
    first.forEach((name, defined) -> {
      // A name is kept only when both maps agree. {f=true} and {f=false} drop f, as does a name
      // missing from the second map.
      if (defined.equals(second.get(name))) result.put(name, defined);
    });
    return result;
  }
}
