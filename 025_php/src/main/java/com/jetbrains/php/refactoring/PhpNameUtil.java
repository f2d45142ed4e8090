package com.jetbrains.php.refactoring;

import com.jetbrains.php.lang.PhpLangUtil;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Names for what the refactorings introduce. */
public final class PhpNameUtil {
  private PhpNameUtil() {
  }

  /** The name with the prefix and suffix; while that is taken, with 1, 2, ... appended to the name. */
  public static String unique(String name, String prefix, String suffix, Predicate<? super String> isOccupied) {
    String candidate = prefix + name + suffix;
    // With "a" taken, tries a1, a2, ... in turn; the number goes before the suffix. The loop runs
    // until the predicate accepts a candidate.
    for (int i = 1; isOccupied.test(candidate); i++) {
      candidate = prefix + name + i + suffix;
    }
    return candidate;
  }

  /** Makes each name of the list unique among the occupied names and the names before it. */
  public static void unique(List<String> names, Set<String> occupied) {
    for (int i = 0; i < names.size(); i++) {
      String name = unique(names.get(i), "", "", occupied::contains);
      names.set(i, name);
      // Each result joins the occupied set, so later names in the list cannot take it. The set
      // passed in is modified.
      occupied.add(name);
    }
  }

  /** A PHP identifier that is no reserved word. */
  public static boolean isValidFunctionName(String name) {
    // Null is never valid.
    return name != null && PhpLangUtil.isPhpIdentifier(name) && !PhpLangUtil.isPhpReservedKeyword(name);
  }
}
