// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class PhpCompletionUtil {
  private PhpCompletionUtil() {
  }

  /**
   * Hands each class of the index that the matcher and the condition accept to the consumer; returns false when the
   * list was cut short. The stand-in never cuts it.
   */
  public static boolean addClasses(PhpIndex index, PrefixMatcher matcher, Predicate<? super PhpClass> condition,
                                   Consumer<? super PhpClass> consumer) {
    for (String fqn : index.getAllClassFqns(matcher)) {
      for (PhpClass aClass : index.getClassesByFQN(fqn)) {
        if (condition.test(aClass)) consumer.accept(aClass);
      }
    }
    return true;
  }

  /**
   * Whether the class lies in the namespace (e.g. "\App\Entity"), compared ignoring case and a trailing backslash;
   * with {@code includeSubNamespaces}, classes of namespaces below it count too.
   */
  public static boolean hasNamespace(String namespace, boolean includeSubNamespaces, PhpClass aClass) {
    String fqn = aClass.getFQN();
    String classNamespace = fqn.substring(0, Math.max(0, fqn.lastIndexOf('\\')));
    String expected = namespace.endsWith("\\") ? namespace.substring(0, namespace.length() - 1) : namespace;
    return classNamespace.equalsIgnoreCase(expected) ||
           includeSubNamespaces && classNamespace.toLowerCase().startsWith(expected.toLowerCase() + "\\");
  }
}
