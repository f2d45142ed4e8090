// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The project's PHP symbols by name. The stand-in host reads no PHP files, so the classes, functions and constants are
 * put in by whoever builds the project's PSI ({@link #addClass}, {@link #addFunction}, {@link #addConstant}).
 */
public class PhpIndex {
  private final Map<String, List<PhpClass>> myClassesByFqn = new LinkedHashMap<>();
  private final Map<String, List<Function>> myFunctionsByFqn = new LinkedHashMap<>();
  private final Map<String, List<PhpNamedElement>> myConstantsByFqn = new LinkedHashMap<>();

  public static PhpIndex getInstance(Project project) {
    return project.getService(PhpIndex.class);
  }

  private static String key(String fqn) {
    return (fqn.startsWith("\\") ? fqn : "\\" + fqn).toLowerCase(Locale.ROOT);
  }

  public synchronized void addClass(PhpClass aClass) {
    myClassesByFqn.computeIfAbsent(aClass.getFQN().toLowerCase(), fqn -> new ArrayList<>()).add(aClass);
  }

  public synchronized void addFunction(Function function) {
    myFunctionsByFqn.computeIfAbsent(key(function.getFQN()), fqn -> new ArrayList<>()).add(function);
  }

  /** Adds a constant defined in a file (by {@code const} or {@code define}). */
  public synchronized void addConstant(PhpNamedElement constant) {
    myConstantsByFqn.computeIfAbsent(key(constant.getFQN()), fqn -> new ArrayList<>()).add(constant);
  }

  /** Classes of the fully qualified name, which ignores case as PHP does. */
  public synchronized Collection<PhpClass> getClassesByFQN(String fqn) {
    return new ArrayList<>(myClassesByFqn.getOrDefault(fqn.toLowerCase(), List.of()));
  }

  /** Classes, interfaces and traits of the fully qualified name. */
  public synchronized Collection<PhpClass> getAnyByFQN(String fqn) {
    return fqn == null ? List.of() : new ArrayList<>(myClassesByFqn.getOrDefault(key(fqn), List.of()));
  }

  public Collection<PhpClass> getInterfacesByFQN(String fqn) {
    return getAnyByFQN(fqn).stream().filter(PhpClass::isInterface).toList();
  }

  public Collection<PhpClass> getTraitsByFQN(String fqn) {
    return getAnyByFQN(fqn).stream().filter(PhpClass::isTrait).toList();
  }

  public synchronized Collection<Function> getFunctionsByFQN(String fqn) {
    return new ArrayList<>(myFunctionsByFqn.getOrDefault(key(fqn), List.of()));
  }

  /** Functions of the short name in any namespace. */
  public synchronized Collection<Function> getFunctionsByName(String name) {
    List<Function> result = new ArrayList<>();
    for (List<Function> functions : myFunctionsByFqn.values()) {
      for (Function function : functions) if (function.getName().equalsIgnoreCase(name)) result.add(function);
    }
    return result;
  }

  public synchronized Collection<PhpNamedElement> getConstantsByFQN(String fqn) {
    return new ArrayList<>(myConstantsByFqn.getOrDefault(key(fqn), List.of()));
  }

  /** Constants of the short name in any namespace. */
  public synchronized Collection<PhpNamedElement> getConstantsByName(String name) {
    List<PhpNamedElement> result = new ArrayList<>();
    for (List<PhpNamedElement> constants : myConstantsByFqn.values()) {
      for (PhpNamedElement constant : constants) if (constant.getName().equals(name)) result.add(constant);
    }
    return result;
  }

  /** The elements of the namespace among those given; with libAllowed, global ones count too. */
  public <T extends PhpNamedElement> Collection<T> filterByNamespace(Collection<T> elements, String namespaceName, boolean libAllowed) {
    String namespace = namespaceName == null ? "\\" : namespaceName;
    List<T> result = new ArrayList<>();
    for (T element : elements) {
      String elementNamespace = element.getNamespaceName();
      if (elementNamespace.equalsIgnoreCase(namespace) || libAllowed && elementNamespace.equals("\\")) result.add(element);
    }
    return result;
  }

  /** The classes that extend or implement the class of the name, directly or not. */
  public Collection<PhpClass> getAllSubclasses(String fqn) {
    Set<PhpClass> result = new LinkedHashSet<>();
    for (PhpClass aClass : allClasses()) {
      if (!aClass.getFQN().equalsIgnoreCase(fqn) && PhpType.findSuper(fqn, aClass.getFQN(), this)) {
        result.add(aClass);
      }
    }
    return result;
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

  public Collection<? extends PhpNamedElement> getBySignature(String signature) {
    return getBySignature(signature, new LinkedHashSet<>(), 0);
  }

  /**
   * The elements a type signature stands for (see {@link PhpTypeSignatureKey}): classes, functions and constants by name,
   * and the methods, fields and class constants of the classes that the inner signature resolves to.
   */
  public Collection<? extends PhpNamedElement> getBySignature(String signature, Set<String> visited, int depth) {
    if (signature == null || depth > 20 || !visited.add(signature)) return List.of();
    for (String part : signature.split("\\|")) {
      if (part.length() < 2 || part.charAt(0) != '#') continue;
      String rest = part.substring(2);
      if (PhpTypeSignatureKey.CLASS.isSigned(part)) return getAnyByFQN(rest);
      if (PhpTypeSignatureKey.FUNCTION.isSigned(part)) return getFunctionsByFQN(rest);
      if (PhpTypeSignatureKey.CONSTANT.isSigned(part)) return getConstantsByFQN(rest);
      boolean method = PhpTypeSignatureKey.METHOD.isSigned(part);
      boolean field = PhpTypeSignatureKey.FIELD.isSigned(part);
      boolean classConstant = PhpTypeSignatureKey.CLASS_CONSTANT.isSigned(part);
      int dot = rest.lastIndexOf('.');
      if (!(method || field || classConstant) || dot < 0) continue;
      String memberName = rest.substring(dot + 1);
      List<PhpNamedElement> members = new ArrayList<>();
      for (PhpNamedElement owner : classesOf(rest.substring(0, dot), visited, depth)) {
        PhpClass aClass = (PhpClass)owner;
        PsiElement member = method ? aClass.findMethodByName(memberName) : aClass.findFieldByName(memberName, classConstant);
        if (member instanceof PhpNamedElement) members.add((PhpNamedElement)member);
      }
      return members;
    }
    return List.of();
  }

  private Collection<PhpClass> classesOf(String classSignature, Set<String> visited, int depth) {
    if (!classSignature.startsWith("#")) return getAnyByFQN(classSignature);
    List<PhpClass> classes = new ArrayList<>();
    for (PhpNamedElement element : getBySignature(classSignature, visited, depth + 1)) {
      if (element instanceof PhpClass) classes.add((PhpClass)element);
      else for (String type : element.getType().getTypes()) if (!type.startsWith("#")) classes.addAll(getAnyByFQN(type));
    }
    return classes;
  }

  /** The classes and traits that use the trait directly. */
  public Collection<PhpClass> getTraitUsages(PhpClass trait) {
    List<PhpClass> result = new ArrayList<>();
    for (PhpClass aClass : allClasses()) {
      for (PhpClass used : aClass.getTraits()) {
        if (used == trait || used.getFQN().equalsIgnoreCase(trait.getFQN())) {
          result.add(aClass);
          break;
        }
      }
    }
    return result;
  }

  /** The classes that use the trait, directly or through the traits that use it. */
  public Collection<PhpClass> getNestedTraitUsages(PhpClass trait, Set<PhpClass> visited) {
    List<PhpClass> result = new ArrayList<>();
    processNestedTraitUsages(trait, visited, result::add);
    return result;
  }

  /** Hands each class that uses the trait, directly or through other traits, to the processor until it returns false. */
  public boolean processNestedTraitUsages(PhpClass trait, Set<PhpClass> visited, com.intellij.util.Processor<? super PhpClass> processor) {
    Set<PhpClass> seen = visited != null ? visited : new LinkedHashSet<>();
    for (PhpClass usage : getTraitUsages(trait)) {
      if (!seen.add(usage)) continue;
      if (usage.isTrait() ? !processNestedTraitUsages(usage, seen, processor) : !processor.process(usage)) return false;
    }
    return true;
  }

  /** The namespaces of the fully qualified name that the classes, functions and constants put in stand in. */
  public Collection<com.jetbrains.php.lang.psi.elements.PhpNamespace> getNamespacesByName(String fqn) {
    Set<com.jetbrains.php.lang.psi.elements.PhpNamespace> result = new LinkedHashSet<>();
    for (PhpNamedElement element : allElements()) {
      com.jetbrains.php.lang.psi.elements.PhpNamespace namespace =
        com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.jetbrains.php.lang.psi.elements.PhpNamespace.class);
      if (namespace != null && namespace.getFQN() != null && key(namespace.getFQN()).equals(key(fqn))) result.add(namespace);
    }
    return result;
  }

  /**
   * The names of the namespaces right under the parent (given with its trailing backslash, as "\\A\\"): those holding
   * classes, functions or constants, and the namespaces between.
   */
  public Collection<String> getChildNamespacesByParentName(String parentFqn) {
    String prefix = key(parentFqn);
    Set<String> result = new LinkedHashSet<>();
    for (PhpNamedElement element : allElements()) {
      String namespace = key(element.getNamespaceName());
      if (namespace.length() > prefix.length() && namespace.startsWith(prefix)) {
        String rest = namespace.substring(prefix.length());
        result.add(rest.substring(0, rest.indexOf('\\') < 0 ? rest.length() : rest.indexOf('\\')));
      }
    }
    return result;
  }

  /** The elements a signature stands for, when its kind is one of the providers (by key char). */
  public Collection<? extends PhpNamedElement> getTypeMethods(String signature, Set<String> visited, java.util.Map<String, String> providers,
                                                              int depth) {
    if (signature == null || signature.length() < 2 || signature.charAt(0) != '#' ||
        !providers.containsKey(String.valueOf(signature.charAt(1)))) {
      return List.of();
    }
    return getBySignature(signature, visited, depth + 1);
  }

  private synchronized List<PhpClass> allClasses() {
    List<PhpClass> all = new ArrayList<>();
    for (List<PhpClass> classes : myClassesByFqn.values()) all.addAll(classes);
    return all;
  }

  /** The classes, functions and constants put in. */
  private synchronized List<PhpNamedElement> allElements() {
    List<PhpNamedElement> all = new ArrayList<>(allClasses());
    myFunctionsByFqn.values().forEach(all::addAll);
    myConstantsByFqn.values().forEach(all::addAll);
    return all;
  }
}
