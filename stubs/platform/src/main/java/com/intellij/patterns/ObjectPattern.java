// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * An immutable pattern: an object of the accepted class that passes every condition. Each {@code with...} call
 * returns a new pattern with one more condition.
 */
public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  protected final Class<T> myAcceptedClass;
  private final List<BiPredicate<Object, ProcessingContext>> myConditions;

  protected ObjectPattern(Class<T> acceptedClass, List<BiPredicate<Object, ProcessingContext>> conditions) {
    myAcceptedClass = acceptedClass;
    myConditions = conditions;
  }

  /** A pattern of this kind with the given conditions. */
  protected abstract Self create(List<BiPredicate<Object, ProcessingContext>> conditions);

  public Self with(BiPredicate<Object, ProcessingContext> condition) {
    List<BiPredicate<Object, ProcessingContext>> conditions = new ArrayList<>(myConditions);
    conditions.add(condition);
    return create(conditions);
  }

  @Override
  public boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myAcceptedClass.isInstance(o)) return false;
    for (BiPredicate<Object, ProcessingContext> condition : myConditions) if (!condition.test(o, context)) return false;
    return true;
  }

  public Self with(PatternCondition<? super T> condition) {
    return with((o, context) -> condition.accepts(myAcceptedClass.cast(o), context));
  }

  public Self and(ElementPattern<?> pattern) {
    return with((o, context) -> pattern.accepts(o, context));
  }

  public Self andNot(ElementPattern<?> pattern) {
    return with((o, context) -> !pattern.accepts(o, context));
  }

  public Self andOr(ElementPattern<?>... patterns) {
    return with((o, context) -> {
      for (ElementPattern<?> pattern : patterns) if (pattern.accepts(o, context)) return true;
      return false;
    });
  }

  public Self equalTo(T value) {
    return with((o, context) -> o.equals(value));
  }

  public static final class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      this(aClass, List.of());
    }

    private Capture(Class<T> aClass, List<BiPredicate<Object, ProcessingContext>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected Capture<T> create(List<BiPredicate<Object, ProcessingContext>> conditions) {
      return new Capture<>(myAcceptedClass, conditions);
    }
  }
}
