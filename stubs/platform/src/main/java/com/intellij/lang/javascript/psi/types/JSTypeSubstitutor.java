// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** The types that generic parameters stand for, keyed by the parameters' ids. */
public class JSTypeSubstitutor {
  public static final JSTypeSubstitutor EMPTY = new JSTypeSubstitutor();

  /** Identifies a generic parameter. */
  public interface JSTypeGenericId {
  }

  /** The id of a generic parameter known by name only. */
  public static final class StringGenericId implements JSTypeGenericId {
    private final String myName;

    public StringGenericId(String name) {
      myName = name;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof StringGenericId && myName.equals(((StringGenericId)o).myName);
    }

    @Override
    public int hashCode() {
      return myName.hashCode();
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  private final Map<JSTypeGenericId, JSType> myMap = new LinkedHashMap<>();

  public JSTypeSubstitutor() {
  }

  public JSTypeSubstitutor(JSTypeSubstitutor other) {
    myMap.putAll(other.myMap);
  }

  /** Substitutes the named parameters. */
  public JSTypeSubstitutor(Map<String, ? extends JSType> byName) {
    byName.forEach((name, type) -> myMap.put(new StringGenericId(name), type));
  }

  public void put(JSTypeGenericId id, JSType type) {
    if (this == EMPTY) throw new UnsupportedOperationException("The empty substitutor does not change");
    myMap.put(id, type);
  }

  public JSType get(JSTypeGenericId id) {
    return myMap.get(id);
  }

  /** The type a generic parameter of a JavaScript (JSDoc) type stands for, by name. */
  public JSType getForJSGenerics(String name) {
    return get(new StringGenericId(name));
  }

  public boolean containsId(JSTypeGenericId id) {
    return myMap.containsKey(id);
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public Set<JSTypeGenericId> keys() {
    return myMap.keySet();
  }

  public Collection<JSType> types() {
    return myMap.values();
  }

  /** This substitutor with the other's entries added where this has none. */
  public JSTypeSubstitutor combine(JSTypeSubstitutor other) {
    if (other.isEmpty()) return this;
    JSTypeSubstitutor result = new JSTypeSubstitutor(other);
    result.myMap.putAll(myMap);
    return result;
  }

  public static JSTypeSubstitutor combine(JSTypeSubstitutor first, JSTypeSubstitutor second) {
    return first.combine(second);
  }

  /** This substitutor with each type transformed; this itself when none changed. */
  public JSTypeSubstitutor transformValues(Function<? super JSType, ? extends JSType> transform) {
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    boolean changed = false;
    for (Map.Entry<JSTypeGenericId, JSType> entry : myMap.entrySet()) {
      JSType type = entry.getValue() == null ? null : transform.fun(entry.getValue());
      changed |= type != entry.getValue();
      result.myMap.put(entry.getKey(), type);
    }
    return changed ? result : this;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSTypeSubstitutor && myMap.equals(((JSTypeSubstitutor)o).myMap);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myMap);
  }
}
