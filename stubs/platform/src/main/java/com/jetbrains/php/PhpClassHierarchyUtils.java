// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Walks of the class hierarchy: super classes, interfaces and traits, and the members declared along them. */
public final class PhpClassHierarchyUtils {
  private PhpClassHierarchyUtils() {
  }

  /** Gets a member with the class the walk started from and the class that declares the member; false stops the walk. */
  @FunctionalInterface
  public interface HierarchyClassMemberProcessor {
    boolean process(PhpClassMember member, PhpClass subClass, PhpClass baseClass);
  }

  @FunctionalInterface
  public interface HierarchyMethodProcessor {
    boolean process(Method method, PhpClass subClass, PhpClass baseClass);
  }

  @FunctionalInterface
  public interface HierarchyFieldProcessor {
    boolean process(Field field, PhpClass subClass, PhpClass baseClass);
  }

  /** The super classes of the class, nearest first. */
  public static List<PhpClass> getSuperClasses(PhpClass aClass) {
    List<PhpClass> result = new ArrayList<>();
    Set<PhpClass> visited = new LinkedHashSet<>();
    PhpClass superClass = aClass.getSuperClass();
    while (superClass != null && visited.add(superClass)) {
      result.add(superClass);
      superClass = superClass.getSuperClass();
    }
    return result;
  }

  /** The class (when included), its super classes and, when asked, its interfaces and theirs, each once; false stops. */
  public static boolean processSuperClasses(PhpClass aClass, boolean includeSelf, boolean includeInterfaces,
                                            Processor<? super PhpClass> processor) {
    return walk(aClass, includeSelf, includeInterfaces, false, processor, new LinkedHashSet<>());
  }

  /** As {@link #processSuperClasses}, with the traits of each class too. */
  public static boolean processSupers(PhpClass aClass, boolean includeSelf, boolean includeInterfaces,
                                      Processor<? super PhpClass> processor) {
    return walk(aClass, includeSelf, includeInterfaces, true, processor, new LinkedHashSet<>());
  }

  private static boolean walk(PhpClass aClass, boolean includeSelf, boolean includeInterfaces, boolean includeTraits,
                              Processor<? super PhpClass> processor, Set<PhpClass> visited) {
    if (aClass == null || !visited.add(aClass)) return true;
    if (includeSelf && !processor.process(aClass)) return false;
    if (includeTraits) {
      for (PhpClass trait : aClass.getTraits()) if (!walk(trait, true, includeInterfaces, true, processor, visited)) return false;
    }
    if (!walk(aClass.getSuperClass(), true, includeInterfaces, includeTraits, processor, visited)) return false;
    if (includeInterfaces) {
      for (PhpClass anInterface : aClass.getImplementedInterfaces()) {
        if (!walk(anInterface, true, true, includeTraits, processor, visited)) return false;
      }
    }
    return true;
  }

  /** The own methods of the class (unless skipped) and of every class it inherits from, nearest first; false stops the walk. */
  public static boolean processMethods(PhpClass subClass, PhpClass aClass, HierarchyMethodProcessor processor, boolean skipOwn) {
    return processSupers(aClass, true, true, baseClass -> {
      if (skipOwn && baseClass == aClass) return true;
      for (Method method : baseClass.getOwnMethods()) if (!processor.process(method, subClass, baseClass)) return false;
      return true;
    });
  }

  public static boolean processMethods(PhpClass subClass, PhpClass aClass, HierarchyMethodProcessor processor) {
    return processMethods(subClass, aClass, processor, false);
  }

  /** The own fields and constants of the class (unless skipped) and of every class it inherits from; false stops the walk. */
  public static boolean processFields(PhpClass subClass, PhpClass aClass, HierarchyFieldProcessor processor, boolean skipOwn) {
    return processSupers(aClass, true, true, baseClass -> {
      if (skipOwn && baseClass == aClass) return true;
      for (Field field : baseClass.getOwnFields()) if (!processor.process(field, subClass, baseClass)) return false;
      return true;
    });
  }

  public static boolean processFields(PhpClass subClass, PhpClass aClass, HierarchyFieldProcessor processor) {
    return processFields(subClass, aClass, processor, false);
  }

  /** The methods of the same name that the method's class inherits, nearest first; false stops the walk. */
  public static boolean processSuperMethods(Method method, HierarchyClassMemberProcessor processor) {
    return processSuperMembers(method, processor);
  }

  /** The members of the same name and kind that the member's class inherits; false stops the walk. */
  public static boolean processSuperMembers(PhpClassMember member, HierarchyClassMemberProcessor processor) {
    PhpClass containingClass = member.getContainingClass();
    if (containingClass == null) return true;
    return processSupers(containingClass, false, true, baseClass -> {
      PhpClassMember found = member instanceof Method ? baseClass.findOwnMethodByName(member.getName())
                             : member instanceof Field ? baseClass.findOwnFieldByName(member.getName(), ((Field)member).isConstant())
                             : null;
      return found == null || processor.process(found, containingClass, baseClass);
    });
  }
}
