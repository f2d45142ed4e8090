// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

/** Processors that collect or find what they are handed. */
public final class CommonProcessors {
  private CommonProcessors() {
  }

  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myCollection;

    public CollectProcessor() {
      this(new ArrayList<>());
    }

    public CollectProcessor(Collection<T> collection) {
      myCollection = collection;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public Collection<T> getResults() {
      return myCollection;
    }
  }

  /** Stops at the first value it accepts. */
  public abstract static class FindProcessor<T> implements Processor<T> {
    private T myValue;
    private boolean myFound;

    protected abstract boolean accept(T t);

    @Override
    public boolean process(T t) {
      if (!accept(t)) return true;
      myValue = t;
      myFound = true;
      return false;
    }

    public boolean isFound() {
      return myFound;
    }

    public T getFoundValue() {
      return myValue;
    }
  }

  public static class FindFirstProcessor<T> extends FindProcessor<T> {
    @Override
    protected boolean accept(T t) {
      return true;
    }
  }

  /** A processor that hands each item to the consumer and always goes on. */
  public static <T> Processor<T> processAll(java.util.function.Consumer<? super T> consumer) {
    return t -> {
      consumer.accept(t);
      return true;
    };
  }
}
