// Stand-in of the host's API, written from this project's callers. It lives in this part because one of its walks takes
// this part's TypeScriptUtil.JSClassHierarchyProcessor.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;

import java.util.HashSet;
import java.util.Set;

/** Walks class hierarchies. */
public final class JSClassUtils {
  private JSClassUtils() {
  }

  /** Takes the classes of a hierarchy, with the generic arguments they get, how they are reached and how deep they are. */
  @FunctionalInterface
  public interface JSClassHierarchyProcessor {
    boolean process(JSClass klass, JSTypeSubstitutor substitutor, boolean fromImplements, boolean isStaticContext, int inheritanceDepth);
  }

  public static boolean processClassesInHierarchy(JSClass jsClass, boolean processImplements, JSClassHierarchyProcessor processor) {
    // No condition stops the walk, and it starts with the empty substitutor.
    return processClassesInHierarchy(jsClass, processImplements, processor, Conditions.alwaysTrue(), JSTypeSubstitutor.EMPTY);
  }

  public static boolean processClassesInHierarchy(JSClass jsClass, boolean processImplements, TypeScriptUtil.JSClassHierarchyProcessor processor) {
    // Passes the TypeScriptUtil processor type on to the walk above.
    return processClassesInHierarchy(jsClass, processImplements, (JSClassHierarchyProcessor)processor);
  }

  /**
   * Hands the class and then its super classes (and, when asked, the interfaces it implements), depth first, each once,
   * to the processor; a class the condition refuses is not walked past. Returns false when the processor stopped.
   */
  public static boolean processClassesInHierarchy(JSClass jsClass, boolean processImplements, JSClassHierarchyProcessor processor,
                                                  Condition<Object> condition, JSTypeSubstitutor substitutor) {
    return process(jsClass, processImplements, processor, condition, substitutor, false, 0, new HashSet<>());
  }

  private static boolean process(JSClass jsClass, boolean processImplements, JSClassHierarchyProcessor processor, Condition<Object> condition,
                                 JSTypeSubstitutor substitutor, boolean fromImplements, int depth, Set<JSClass> visited) {
    // A null class, or one already handed over, ends this branch with true, so each class is
    // handed over once even where branches meet or loop.
    if (jsClass == null || !visited.add(jsClass)) return true;
    // The processor sees a class before the condition is asked, so a refused class is still handed
    // over; only what lies past it is skipped.
    if (!processor.process(jsClass, substitutor, fromImplements, false, depth)) return false;
    if (!condition.value(jsClass)) return true;
    for (JSClass superClass : jsClass.getSuperClasses()) {
      // Depth counts steps from the start class, which is 0. The substitutor passes down
      // unchanged, and isStaticContext is always false.
      if (!process(superClass, processImplements, processor, condition, substitutor, fromImplements, depth + 1, visited)) return false;
    }
    if (processImplements) {
      for (JSClass implemented : jsClass.getImplementedInterfaces()) {
        // Once reached through implements, that whole branch reports fromImplements and also walks
        // interfaces, even when the caller did not ask for them.
        if (!process(implemented, true, processor, condition, substitutor, true, depth + 1, visited)) return false;
      }
    }
    return true;
  }
}
