// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's PHP symbols by name. The stand-in host reads no PHP files, so the classes are put in by whoever
 * builds the project's PSI ({@link #addClass}).
 */
public class PhpIndex {
  private final Map<String, List<PhpClass>> myClassesByFqn = new LinkedHashMap<>();

  public static PhpIndex getInstance(Project project) {
    return project.getService(PhpIndex.class);
  }

  public synchronized void addClass(PhpClass aClass) {
    myClassesByFqn.computeIfAbsent(aClass.getFQN().toLowerCase(), fqn -> new ArrayList<>()).add(aClass);
  }

  /** Classes of the fully qualified name, which ignores case as PHP does. */
  public synchronized Collection<PhpClass> getClassesByFQN(String fqn) {
    return new ArrayList<>(myClassesByFqn.getOrDefault(fqn.toLowerCase(), List.of()));
  }

  /** Fully qualified names of the classes whose short name or fully qualified name the matcher accepts. */
  public synchronized Collection<String> getAllClassFqns(PrefixMatcher matcher) {
    List<String> result = new ArrayList<>();
    for (List<PhpClass> classes : myClassesByFqn.values()) {
      PhpClass aClass = classes.get(0);
      if (matcher.prefixMatches(aClass.getName()) || matcher.prefixMatches(aClass.getFQN())) result.add(aClass.getFQN());
    }
    return result;
  }
}
