// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;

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

  /**
   * The classes the class extends: those the index knows by the name in its extends list (several where several
   * classes have that name). Found from the name, so that a class whose getSuperClass asks here does not loop.
   */
  public static List<PhpClass> getSuperClasses(PhpClass aClass) {
    String superFqn = aClass.getSuperFQN();
    List<PhpClass> result = new ArrayList<>();
    if (superFqn == null || aClass.getProject() == null) return result;
    for (PhpClass superClass : PhpIndex.getInstance(aClass.getProject()).getAnyByFQN(superFqn)) {
      if (superClass != aClass) result.add(superClass);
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
  public static boolean processSuperMethods(Method method, HierarchyMethodProcessor processor) {
    return processSuperMembers(method, (member, subClass, baseClass) -> processor.process((Method)member, subClass, baseClass));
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

  /** Takes a member of the hierarchy typed as the walk's members, with the class reached from and the declaring class. */
  @FunctionalInterface
  public interface TypedHierarchyMemberProcessor<T extends PhpClassMember> {
    boolean process(T member, PhpClass subClass, PhpClass baseClass);
  }

  /** The classes that extend or implement the class, directly or not. */
  public static java.util.Collection<PhpClass> getAllSubclasses(PhpClass aClass) {
    return PhpIndex.getInstance(aClass.getProject()).getAllSubclasses(aClass.getFQN());
  }

  /** Whether the two are the same class: the same element or the same fully qualified name. */
  public static boolean classesEqual(PhpClass first, PhpClass second) {
    return first != null && second != null && (first == second || first.getFQN().equalsIgnoreCase(second.getFQN()));
  }

  /** Whether the first class is a super class of the second (or, allowing interfaces, one of its interfaces); a class is not its own super. */
  public static boolean isSuperClass(PhpClass superClass, PhpClass subClass, boolean allowInterfaces) {
    if (superClass == null || subClass == null) return false;
    return !processSupers(subClass, false, allowInterfaces, aClass -> !classesEqual(aClass, superClass));
  }

  /** Whether the class uses the trait, directly or through its traits. */
  public static boolean isMyTrait(PhpClass aClass, PhpClass trait, Set<PhpClass> visited) {
    if (aClass == null || trait == null) return false;
    Set<PhpClass> seen = visited != null ? visited : new LinkedHashSet<>();
    for (PhpClass used : aClass.getTraits()) {
      if (!seen.add(used)) continue;
      if (classesEqual(used, trait) || isMyTrait(used, trait, seen)) return true;
    }
    return false;
  }

  /** The class (when included) and the interfaces it implements or extends, each once; false stops the walk. */
  public static boolean processSuperInterfaces(PhpClass aClass, boolean includeSelf, boolean includeInterfacesOfSupers,
                                               Processor<? super PhpClass> processor) {
    return processSupers(aClass, includeSelf, true, superClass -> {
      if (superClass == aClass && includeSelf) return processor.process(superClass);
      return !superClass.isInterface() || processor.process(superClass);
    });
  }

  /** The fields and constants of the same name that the field's class inherits; false stops the walk. */
  public static boolean processSuperFields(Field field, HierarchyFieldProcessor processor) {
    return processSuperMembers(field, (member, subClass, baseClass) -> processor.process((Field)member, subClass, baseClass));
  }

  /** The methods of the same name declared in the classes below the method's class; false stops the walk. */
  public static boolean processOverridingMethods(Method method, TypedHierarchyMemberProcessor<Method> processor) {
    return processOverridingMembers(method, (member, subClass, baseClass) -> !(member instanceof Method) ||
                                                                             processor.process((Method)member, subClass, baseClass));
  }

  /** The members of the same name and kind declared in the classes below the member's class; false stops the walk. */
  public static boolean processOverridingMembers(PhpClassMember member, HierarchyClassMemberProcessor processor) {
    PhpClass containingClass = member.getContainingClass();
    if (containingClass == null) return true;
    PhpIndex index = PhpIndex.getInstance(member.getProject());
    java.util.Collection<PhpClass> subClasses = containingClass.isTrait() ? index.getTraitUsages(containingClass)
                                                                          : index.getAllSubclasses(containingClass.getFQN());
    for (PhpClass subClass : subClasses) {
      PhpClassMember found = member instanceof Method ? subClass.findOwnMethodByName(member.getName())
                             : member instanceof Field ? subClass.findOwnFieldByName(member.getName(), ((Field)member).isConstant())
                             : null;
      if (found != null && !processor.process(found, subClass, containingClass)) return false;
    }
    return true;
  }

  /**
   * The methods that {@code insteadof} rules exclude, each as "\\Trait.method", with the trait chosen instead:
   * {@code A::foo insteadof B} excludes "\\B.foo" for "\\A".
   */
  public static java.util.Map<String, String> getTraitUseRulesConflictResolutions(List<PhpTraitUseRule> rules) {
    java.util.Map<String, String> result = new java.util.LinkedHashMap<>();
    for (PhpTraitUseRule rule : rules) {
      if (!rule.isInsteadOf()) continue;
      MethodReference reference = rule.getOriginalReference();
      if (reference == null || !(reference.getClassReference() instanceof ClassReference)) continue;
      String chosen = ((ClassReference)reference.getClassReference()).getFQN();
      for (ClassReference excluded : rule.getOverrides()) result.put(excluded.getFQN() + "." + reference.getName(), chosen);
    }
    return result;
  }
}
