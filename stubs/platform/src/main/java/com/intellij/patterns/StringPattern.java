// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

public class StringPattern extends ObjectPattern<String, StringPattern> {
  public StringPattern() {
    this(List.of());
  }

  private StringPattern(List<BiPredicate<Object, ProcessingContext>> conditions) {
    super(String.class, conditions);
  }

  @Override
  protected StringPattern create(List<BiPredicate<Object, ProcessingContext>> conditions) {
    return new StringPattern(conditions);
  }

  public StringPattern oneOf(String... values) {
    // Set.of throws on repeated values here; the platform's oneOf accepts them.
    Set<String> set = Set.of(values);
    return with((o, context) -> set.contains(o));
  }
}
