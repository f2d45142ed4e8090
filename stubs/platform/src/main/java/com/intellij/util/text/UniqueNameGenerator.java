// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  /** prefix + name + suffix when the condition accepts it, else with the first number from 2 that makes it accepted. */
  public static String generateUniqueName(String defaultName, String prefix, String suffix, Condition<? super String> validator) {
    String candidate = prefix + defaultName + suffix;
    for (int i = 2; !validator.value(candidate); i++) candidate = prefix + defaultName + " (" + i + ")" + suffix;
    return candidate;
  }
}
