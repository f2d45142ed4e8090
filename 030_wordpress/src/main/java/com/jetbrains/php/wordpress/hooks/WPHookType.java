package com.jetbrains.php.wordpress.hooks;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The two kinds of WordPress hooks, each with the function that registers a callback and the functions that run the
 * registered callbacks.
 */
public enum WPHookType {
  ACTION("add_action", List.of("do_action", "do_action_ref_array")),
  FILTER("add_filter", List.of("apply_filters", "apply_filters_ref_array"));

  private final String myRegistrationMethod;
  private final List<String> myInvocationMethods;

  WPHookType(String registrationMethod, List<String> invocationMethods) {
    myRegistrationMethod = registrationMethod;
    myInvocationMethods = invocationMethods;
  }

  /**
   * The type whose hooks are run by the function of this name; PHP function names ignore case.
   */
  public static @Nullable WPHookType findByInvocationMethod(@Nullable String functionName) {
    for (WPHookType type : values()) {
      for (String method : type.myInvocationMethods) {
        // "DO_ACTION" matches, as PHP allows. A null name equals no method, so it gives null.
        if (method.equalsIgnoreCase(functionName)) return type;
      }
    }
    return null;
  }

  /**
   * The type whose hooks are registered by the function of this name.
   */
  public static @Nullable WPHookType findByRegistrationMethod(@Nullable String functionName) {
    for (WPHookType type : values()) {
      // The match is case-insensitive here too. Each type has exactly one registering function,
      // and a null name gives null.
      if (type.myRegistrationMethod.equalsIgnoreCase(functionName)) return type;
    }
    return null;
  }
}
