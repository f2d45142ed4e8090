/*
 * Builds model elements of any BasicElement interface as java.lang.reflect proxies. of() fills a
 * property map from name, value pairs and keeps a list of children per kind, and a single
 * InvocationHandler answers calls from them. It gives fixed answers for kind, name, parent,
 * schema, families and identity; setX writes the map and getX or isX reads it, and other default
 * interface methods run as written. Each proxy also implements Child, so an element made with a
 * parent made here is added to that parent's children, which familyOf then exposes as a ModFamily
 * proxy over the same list.
 */
package com.intellij.database.dialects;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model elements of the engines whose generated models are not in the first commit: an element of the interface whose
 * properties are kept in a map (getX/isX read "X", setX writes it), with a parent and children of each kind.
 */
public final class ModelObjects {
  private ModelObjects() {
  }

  /** An element of the kind under the parent (which gets it as a child); the values are name, value pairs. */
  public static <T extends BasicElement> T of(Class<T> type, ObjectKind kind, @Nullable BasicElement parent, Object... values) {
    Map<String, Object> properties = new HashMap<>();
    // Values alternate name then value, so the array must have an even length and each name must
    // be a String, or the loop or the cast throws.
    for (int i = 0; i < values.length; i += 2) properties.put((String)values[i], values[i + 1]);
    Map<ObjectKind, List<Object>> children = new HashMap<>();
    InvocationHandler handler = (proxy, method, args) -> {
      String name = method.getName();
      if (name.equals("getKind")) return kind;
      // A missing Name reads as an empty string rather than null.
      if (name.equals("getName")) return properties.getOrDefault("Name", "");
      if (name.equals("getParent") || name.equals("getDasParent")) return parent;
      // An explicit Schema property wins; otherwise a schema proxy is its own schema, and any
      // other element takes the nearest BasicSchema up its parent chain.
      if (name.equals("getSchema") && !properties.containsKey("Schema")) return proxy instanceof BasicSchema ? proxy : schemaOf(parent);
      // The kind's list is created on first use and shared with addChild, so a family asked for
      // before any children exist still sees those added later.
      if (name.equals("familyOf")) return family(children.computeIfAbsent((ObjectKind)args[0], k -> new ArrayList<>()));
      // Returns the add result of the list, true, as the boolean of Child.addChild.
      if (name.equals("addChild")) return children.computeIfAbsent(((BasicElement)args[0]).getKind(), k -> new ArrayList<>()).add(args[0]);
      // Equality and hash go by identity, so two elements with equal properties stay distinct in
      // sets and maps.
      if (name.equals("equals")) return proxy == args[0];
      if (name.equals("hashCode")) return System.identityHashCode(proxy);
      if (name.equals("toString")) return kind + " " + properties.get("Name");
      // setX stores the value under X; the previous value is returned, and a void setter's proxy
      // call discards it.
      if (name.startsWith("set") && args != null && args.length == 1) return properties.put(name.substring(3), args[0]);
      String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
      // A getter is answered from the map when the property is present, even if the getter is a
      // default method; when it is absent, an abstract getter gets the zero value of its return
      // type, and a default getter falls through to run its own body.
      if (property != null && (args == null || args.length == 0) && (properties.containsKey(property) || !method.isDefault())) {
        return properties.containsKey(property) ? properties.get(property) : defaultOf(method.getReturnType());
      }
      // Other default methods run their interface bodies on the proxy, so any calls they make come
      // back through this handler.
      if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
      // Any other abstract method is unsupported, so a test that reaches one fails with the method
      // named.
      throw new UnsupportedOperationException(method.toString());
    };
    // Child is added to the proxied interfaces so that elements made later can register with this
    // one.
    T element = type.cast(Proxy.newProxyInstance(ModelObjects.class.getClassLoader(), new Class<?>[]{type, Child.class}, handler));
    // Only parents made here implement Child; a parent of any other class never learns of the new
    // element.
    if (parent instanceof Child p) p.addChild(element);
    return element;
  }

  /** How a parent made here takes its children. */
  interface Child {
    boolean addChild(BasicElement child);
  }

  /**
   * Walks up through BasicModElement parents until it reaches a BasicSchema; an element that is
   * not a BasicModElement ends the walk, and null comes back when no schema is found.
   */
  private static @Nullable BasicSchema schemaOf(@Nullable BasicElement e) {
    for (; e != null; e = e instanceof BasicModElement m ? m.getParent() : null) {
      if (e instanceof BasicSchema s) return s;
    }
    return null;
  }

  /**
   * Zero values for boolean, short, int, long and double, an empty immutable List, and null for
   * every other type.
   */
  private static Object defaultOf(Class<?> type) {
    if (type == boolean.class) return false;
    if (type == short.class) return (short)0;
    if (type == int.class) return 0;
    if (type == long.class) return 0L;
    if (type == double.class) return 0.0;
    if (type == List.class) return List.of();
    return null;
  }

  /**
   * A ModFamily view backed by the live list: toList returns the list itself, and only toList,
   * iterator, size and isEmpty are supported.
   */
  @SuppressWarnings("unchecked")
  private static ModFamily<BasicModElement> family(List<Object> elements) {
    return (ModFamily<BasicModElement>)Proxy.newProxyInstance(ModelObjects.class.getClassLoader(), new Class<?>[]{ModFamily.class}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "toList": return elements;
        case "iterator": return elements.iterator();
        case "size": return elements.size();
        case "isEmpty": return elements.isEmpty();
        default: throw new UnsupportedOperationException(method.toString());
      }
    });
  }
}
