// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** A typed name of a value in a {@link DataContext}. */
public final class DataKey<T> implements com.intellij.openapi.util.ValueKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  public static <T> DataKey<T> create(String name) {
    // Each call makes a new key here; IntelliJ reuses one key per name.
    return new DataKey<>(name);
  }

  @Override
  public String getName() {
    return myName;
  }

  public boolean is(String dataId) {
    return myName.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }
}
