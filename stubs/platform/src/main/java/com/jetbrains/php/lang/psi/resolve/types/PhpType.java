// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * The type of a PHP expression: a union of type names. Classes are fully qualified names ({@code \App\User}), built-in
 * types are written the same way ({@code \int}), arrays of a type end in {@code []}, and types not yet known are
 * signatures starting with {@code #} that {@link #global} resolves through the {@link PhpIndex}.
 */
public class PhpType {
  public static final String _INT = "\\int";
  public static final String _FLOAT = "\\float";
  public static final String _STRING = "\\string";
  public static final String _BOOL = "\\bool";
  public static final String _FALSE = "\\false";
  public static final String _TRUE = "\\true";
  public static final String _ARRAY = "\\array";
  public static final String _MIXED = "\\mixed";
  public static final String _NULL = "\\null";
  public static final String _VOID = "\\void";
  public static final String _OBJECT = "\\object";
  public static final String _CALLABLE = "\\callable";
  public static final String _ITERABLE = "\\iterable";
  public static final String _RESOURCE = "\\resource";
  public static final String _STATIC = "\\static";
  public static final String _SELF = "\\self";
  public static final String _NEVER = "\\never";
  public static final String _UNSET = "\\unset";

  private static final Set<String> PRIMITIVES = Set.of(_INT, _FLOAT, _STRING, _BOOL, _FALSE, _TRUE, _ARRAY, _MIXED, _NULL, _VOID,
                                                       _OBJECT, _CALLABLE, _ITERABLE, _RESOURCE, _STATIC, _SELF, _NEVER, _UNSET,
                                                       "\\integer", "\\double", "\\boolean", "\\callback", "\\number", "\\numeric");
  /** Built-in types a class can stand for, so they are no leaves of the type hierarchy. */
  private static final Set<String> EXTENDABLE = Set.of(_OBJECT, _CALLABLE, _ITERABLE, _MIXED, _STATIC, _SELF);

  public static final PhpType EMPTY = immutable();
  public static final PhpType INT = immutable(_INT);
  public static final PhpType FLOAT = immutable(_FLOAT);
  public static final PhpType STRING = immutable(_STRING);
  public static final PhpType BOOLEAN = immutable(_BOOL);
  public static final PhpType FALSE = immutable(_FALSE);
  public static final PhpType TRUE = immutable(_TRUE);
  public static final PhpType ARRAY = immutable(_ARRAY);
  public static final PhpType MIXED = immutable(_MIXED);
  public static final PhpType NULL = immutable(_NULL);
  public static final PhpType VOID = immutable(_VOID);
  public static final PhpType OBJECT = immutable(_OBJECT);
  public static final PhpType CALLABLE = immutable(_CALLABLE);
  public static final PhpType ITERABLE = immutable(_ITERABLE);
  public static final PhpType RESOURCE = immutable(_RESOURCE);
  public static final PhpType UNSET = immutable(_UNSET);
  public static final PhpType STATIC = immutable(_STATIC);
  public static final PhpType FLOAT_INT = immutable(_FLOAT, _INT);
  public static final PhpType NUMERIC = immutable(_FLOAT, _INT, "\\numeric");
  public static final PhpType SCALAR = immutable(_BOOL, _INT, _FLOAT, _STRING);
  public static final PhpType EXCEPTION = immutable("\\Exception");
  public static final PhpType THROWABLE = immutable("\\Throwable");
  public static final PhpType TRAVERSABLE = immutable("\\Traversable");
  public static final PhpType ARRAY_TRAVERSABLE_TYPE = immutable(_ARRAY, "\\Traversable");

  private final Set<String> myTypes = new LinkedHashSet<>();
  private boolean myImmutable;

  private static PhpType immutable(String... types) {
    PhpType type = new PhpType();
    for (String t : types) type.add(t);
    type.myImmutable = true;
    return type;
  }

  private void checkMutable() {
    if (myImmutable) throw new UnsupportedOperationException("Immutable type: " + this);
  }

  /** Adds a type name; "?T" adds T and null, built-in names get the backslash and lower case. */
  public PhpType add(String type) {
    checkMutable();
    if (type == null || type.isEmpty()) return this;
    if (type.startsWith("?") && type.length() > 1) {
      add(type.substring(1));
      return add(_NULL);
    }
    myTypes.add(normalize(type));
    return this;
  }

  private static String normalize(String type) {
    if (type.startsWith("#")) return type;
    int plural = getPluralDimension(type);
    String base = type.substring(0, type.length() - 2 * plural);
    String fqn = base.startsWith("\\") ? base : "\\" + base;
    String lower = fqn.toLowerCase(Locale.ROOT);
    if (PRIMITIVES.contains(lower)) return lower + "[]".repeat(plural);
    return base + "[]".repeat(plural);
  }

  public PhpType add(PhpType type) {
    checkMutable();
    if (type != null) myTypes.addAll(type.myTypes);
    return this;
  }

  /** Adds the type of a typed element; other elements add nothing. */
  public PhpType add(PsiElement element) {
    checkMutable();
    if (element instanceof PhpTypedElement) add(((PhpTypedElement)element).getType());
    return this;
  }

  public PhpType addAll(Collection<String> types) {
    for (String type : types) add(type);
    return this;
  }

  public Set<String> getTypes() {
    return Collections.unmodifiableSet(myTypes);
  }

  public Set<String> getTypesSorted() {
    return new TreeSet<>(myTypes);
  }

  public boolean isEmpty() {
    return myTypes.isEmpty();
  }

  public int size() {
    return myTypes.size();
  }

  public boolean contains(String type) {
    return type != null && myTypes.contains(normalize(type));
  }

  public PhpType createImmutableType() {
    if (myImmutable) return this;
    PhpType copy = new PhpType().add(this);
    copy.myImmutable = true;
    return copy;
  }

  /** This type with each signature replaced by the types of the elements the index finds for it. */
  public PhpType global(Project project) {
    return global(project, new HashSet<>());
  }

  private PhpType global(Project project, Set<String> visited) {
    if (isComplete()) return this;
    PhpType result = new PhpType();
    PhpIndex index = project == null ? null : PhpIndex.getInstance(project);
    for (String type : myTypes) {
      if (!type.startsWith("#")) {
        result.add(type);
        continue;
      }
      if (index == null || !visited.add(type)) continue;
      PhpTypeProvider4 provider = providerOf(type);
      if (provider != null) {
        PhpType completed = provider.complete(type, project);
        if (completed != null) result.add(completed.global(project, visited));
        continue;
      }
      for (PsiElement element : index.getBySignature(type)) {
        if (element instanceof PhpClass) result.add(((PhpClass)element).getFQN());
        else if (element instanceof PhpTypedElement) result.add(((PhpTypedElement)element).getType().global(project, visited));
      }
    }
    return result;
  }

  /** The registered type provider whose key the signature carries; null when none does and the index resolves it. */
  private static PhpTypeProvider4 providerOf(String signature) {
    if (signature.length() < 2) return null;
    char key = signature.charAt(1);
    for (PhpTypeProvider4 provider : PhpTypeProvider4.EP_NAME.getExtensionList()) if (provider.getKey() == key) return provider;
    return null;
  }

  /** Whether no type is a signature still to be resolved. */
  public boolean isComplete() {
    for (String type : myTypes) if (isUnresolved(type)) return false;
    return true;
  }

  public boolean hasUnknown() {
    return !isComplete();
  }

  public boolean hasUnresolved() {
    return !isComplete();
  }

  public boolean isNullable() {
    return myTypes.contains(_NULL);
  }

  /** Whether the type is one of bool, true and false, null aside. */
  public boolean isBoolean() {
    PhpType types = filterNull();
    if (types.isEmpty()) return false;
    for (String type : types.myTypes) if (!type.equals(_BOOL) && !type.equals(_TRUE) && !type.equals(_FALSE)) return false;
    return true;
  }

  /** Whether more than one type is possible, null aside. */
  public boolean isAmbiguous() {
    return filterNull().size() > 1;
  }

  public boolean isNotExtendablePrimitiveType() {
    if (isEmpty()) return false;
    for (String type : myTypes) if (!isNotExtendablePrimitiveType(type)) return false;
    return true;
  }

  public PhpType filterOut(Predicate<String> condition) {
    PhpType result = new PhpType();
    for (String type : myTypes) if (!condition.test(type)) result.myTypes.add(type);
    return result;
  }

  /** This type without the types of the other. */
  public PhpType filter(PhpType other) {
    return filterOut(other::contains);
  }

  public PhpType filterNull() {
    return filterOut(_NULL::equals);
  }

  public PhpType filterMixed() {
    return filterOut(_MIXED::equals);
  }

  public PhpType filterUnknown() {
    return filterOut(PhpType::isUnresolved);
  }

  public PhpType filterPrimitives() {
    return filterOut(PhpType::isPrimitiveType);
  }

  public PhpType filterPlurals() {
    return filterOut(PhpType::isPluralType);
  }

  /** The type of the elements: {@code T[]} gives T, array and mixed give mixed, a signature gives its element's one. */
  public PhpType elementType() {
    return elementType(PhpTypeSignatureKey.ARRAY_ELEMENT);
  }

  public PhpType elementType(PhpTypeKey key) {
    PhpType result = new PhpType();
    for (String type : myTypes) {
      if (isPluralType(type)) result.add(type.substring(0, type.length() - 2));
      else if (type.equals(_ARRAY) || type.equals(_MIXED) || type.equals(_ITERABLE)) result.add(_MIXED);
      else if (isUnresolved(type)) result.add(key.sign(type));
    }
    return result;
  }

  /** Only the plural types, one dimension less. */
  public PhpType unpluralize() {
    PhpType result = new PhpType();
    for (String type : myTypes) if (isPluralType(type)) result.add(type.substring(0, type.length() - 2));
    return result;
  }

  /** The type of an element of the array type: its text less one "[]"; other types as they are. */
  public static String unpluralize(String type) {
    return isPluralType(type) ? type.substring(0, type.length() - 2) : type;
  }

  public PhpType pluralise() {
    return pluralise(1);
  }

  public PhpType pluralise(int dimension) {
    PhpType result = new PhpType();
    for (String type : myTypes) result.add(pluralise(type, dimension));
    return result;
  }

  public static String pluralise(String type, int dimension) {
    return type + "[]".repeat(Math.max(0, dimension));
  }

  public static int getPluralDimension(String type) {
    int dimension = 0;
    for (int end = type.length(); end >= 2 && type.startsWith("[]", end - 2); end -= 2) dimension++;
    return dimension;
  }

  /** Whether a value of the other type can be given where this type is expected, by the class hierarchy in the index. */
  public boolean isConvertibleFrom(PhpType other, PhpIndex index) {
    if (isEmpty() || other.isEmpty() || myTypes.contains(_MIXED) || other.myTypes.contains(_MIXED)) return true;
    for (String from : other.myTypes) {
      if (isUnresolved(from)) return true;
      boolean converts = false;
      for (String to : myTypes) {
        if (to.equalsIgnoreCase(from) || isUnresolved(to) || (to.equals(_FLOAT) && from.equals(_INT)) ||
            (to.equals(_BOOL) && (from.equals(_TRUE) || from.equals(_FALSE))) ||
            (to.equals(_ITERABLE) && (isArray(from) || findSuper("\\Traversable", from, index))) ||
            (to.equals(_OBJECT) && !isPrimitiveType(from) && !isPluralType(from)) ||
            (!isPrimitiveType(to) && !isPrimitiveType(from) && findSuper(to, from, index))) {
          converts = true;
          break;
        }
      }
      if (!converts) return false;
    }
    return true;
  }

  public boolean isConvertibleFromGlobal(Project project, PhpType other) {
    return global(project).isConvertibleFrom(other.global(project), PhpIndex.getInstance(project));
  }

  /** The types joined by "|", without the leading backslash of each. */
  public String toStringResolved() {
    List<String> names = new ArrayList<>();
    for (String type : myTypes) if (!isUnresolved(type)) names.add(type.startsWith("\\") ? type.substring(1) : type);
    return String.join("|", names);
  }

  /** The types joined by "|", those in the namespace by their name relative to it. */
  public String toStringRelativized(String namespace) {
    String prefix = namespace == null ? "\\" : namespace.endsWith("\\") ? namespace : namespace + "\\";
    List<String> names = new ArrayList<>();
    for (String type : myTypes) {
      if (isPrimitiveType(type) || isPluralPrimitiveType(type)) names.add(type.substring(1));
      else if (type.regionMatches(true, 0, prefix, 0, prefix.length()) && type.indexOf('\\', prefix.length()) < 0) {
        names.add(type.substring(prefix.length()));
      }
      else names.add(type);
    }
    return String.join("|", names);
  }

  @Override
  public String toString() {
    return String.join("|", myTypes);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PhpType && myTypes.equals(((PhpType)o).myTypes);
  }

  @Override
  public int hashCode() {
    return myTypes.hashCode();
  }

  public static PhpType or(PhpType first, PhpType second) {
    return new PhpType().add(first).add(second);
  }

  /** Whether the two types share a type name. */
  public static boolean intersects(PhpType first, PhpType second) {
    for (String type : first.myTypes) {
      for (String other : second.myTypes) if (type.equalsIgnoreCase(other)) return true;
    }
    return false;
  }

  public static boolean isPrimitiveType(String type) {
    return type != null && !type.isEmpty() && PRIMITIVES.contains(normalize(type).toLowerCase(Locale.ROOT));
  }

  public static boolean isPluralType(String type) {
    return type != null && type.endsWith("[]");
  }

  public static boolean isPluralPrimitiveType(String type) {
    return isPluralType(type) && isPrimitiveType(type.substring(0, type.length() - 2 * getPluralDimension(type)));
  }

  public static boolean isArray(String type) {
    return type != null && (isPluralType(type) || normalize(type).equals(_ARRAY));
  }

  /** Whether every type but null is an array. */
  public static boolean isArray(PhpType type) {
    PhpType types = type.filterNull();
    if (types.isEmpty()) return false;
    for (String t : types.myTypes) if (!isArray(t)) return false;
    return true;
  }

  public static boolean isUnresolved(String type) {
    return type != null && type.startsWith("#");
  }

  public static boolean isMixedType(String type) {
    return type != null && normalize(type).equals(_MIXED);
  }

  public static boolean isNull(String type) {
    return type != null && normalize(type).equals(_NULL);
  }

  public static boolean isString(String type) {
    return type != null && normalize(type).equals(_STRING);
  }

  public static boolean isObject(String type) {
    return type != null && normalize(type).equals(_OBJECT);
  }

  public static boolean isCallableType(String type) {
    String normalized = type == null ? null : normalize(type);
    return normalized != null && (normalized.equals(_CALLABLE) || normalized.equals("\\callback") || type.equalsIgnoreCase("\\Closure"));
  }

  /** Whether the type is a built-in one that no class extends: scalars, arrays, null, void and the like. */
  public static boolean isNotExtendablePrimitiveType(String type) {
    return isPrimitiveType(type) && !EXTENDABLE.contains(normalize(type));
  }

  /** Classes declared with {@code new class}: their names hold the file and offset after "@anonymous". */
  public static boolean isAnonymousClass(String type) {
    return type != null && type.contains("@anonymous");
  }

  /** Whether a class constant of the type is looked up on a built-in type, like {@code int::class}. */
  public static boolean isPrimitiveClassAccess(String signature) {
    String classPart = signature.startsWith("#") && signature.length() > 2 ? signature.substring(2) : signature;
    int dot = classPart.indexOf('.');
    return isPrimitiveType(dot < 0 ? classPart : classPart.substring(0, dot));
  }

  /** Whether the class of the type is known and has no __toString method. */
  public static boolean nonPrimitiveWithoutToString(String type, PhpIndex index) {
    if (isPrimitiveType(type) || isPluralType(type) || isUnresolved(type)) return false;
    Collection<PhpClass> classes = index.getAnyByFQN(type);
    if (classes.isEmpty()) return false;
    for (PhpClass aClass : classes) if (aClass.findMethodByName("__toString") != null) return false;
    return true;
  }

  /** Whether every type of the sub type is the super type or one of its kinds. */
  public static boolean isSubType(PhpType superType, PhpType subType) {
    for (String sub : subType.myTypes) {
      if (superType.contains(sub)) continue;
      if (superType.contains(_OBJECT) && !isPrimitiveType(sub) && !isPluralType(sub) && !isUnresolved(sub)) continue;
      return false;
    }
    return true;
  }

  /** Whether the class or interface of the first name is the second one or one of its supers, by the index. */
  public static boolean findSuper(String superFqn, String subFqn, PhpIndex index) {
    return findSuper(superFqn, subFqn, index, new HashSet<>());
  }

  private static boolean findSuper(String superFqn, String subFqn, PhpIndex index, Set<String> visited) {
    if (superFqn == null || subFqn == null) return false;
    if (superFqn.equalsIgnoreCase(subFqn)) return true;
    if (!visited.add(subFqn.toLowerCase(Locale.ROOT))) return false;
    for (PhpClass aClass : index.getAnyByFQN(subFqn)) {
      if (findSuper(superFqn, aClass.getSuperFQN(), index, visited)) return true;
      for (String name : aClass.getInterfaceNames()) if (findSuper(superFqn, name, index, visited)) return true;
    }
    return false;
  }

  /** Builds a type that cannot change once built. */
  public static Builder builder() {
    return new Builder();
  }

  /** Adds types one by one, then makes the immutable type. */
  public static final class Builder {
    private final PhpType myType = new PhpType();

    public Builder add(String type) {
      myType.add(type);
      return this;
    }

    public PhpType build() {
      return myType.createImmutableType();
    }
  }

  /** The type name as written in code: {@code \\int} is shown as {@code int}, other names stay as they are. */
  public static String toString(String type) {
    String lower = type.toLowerCase(Locale.ROOT);
    int plural = getPluralDimension(lower);
    return PRIMITIVES.contains(lower.substring(0, lower.length() - 2 * plural)) ? type.substring(1) : type;
  }

  /** This type with each type name mapped by the function. */
  public PhpType map(java.util.function.Function<String, String> function) {
    PhpType result = new PhpType();
    for (String type : myTypes) result.add(function.apply(type));
    return result;
  }

  /** Only the class types and object, nothing primitive. */
  public PhpType filterObject() {
    return filterOut(type -> isPrimitiveType(type) && !isObject(type));
  }

  /** Without bool, int, float and string (and true and false). */
  public PhpType filterScalarPrimitives() {
    return filterOut(type -> SCALAR.contains(type) || type.equals(_TRUE) || type.equals(_FALSE));
  }

  /** Without the resolved types the exclusion names; signatures still to be resolved stay. */
  public PhpType filterOutIncompleteTypesAware(Predicate<String> exclusion) {
    return filterOut(type -> !isUnresolved(type) && exclusion.test(type));
  }

  public boolean hasMixed() {
    return myTypes.contains(_MIXED);
  }

  /** The type resolved in the project of the element, as {@link #global(Project)}. */
  public PhpType globalLocationAware(PsiElement location) {
    return global(location.getProject());
  }

  /** Whether the types, resolved in the project, have a type in common. */
  public static boolean intersectsGlobal(Project project, PhpType first, PhpType second) {
    return intersects(first.global(project), second.global(project));
  }

  /** Whether a value of the other type fits this one, by the project's class hierarchy. */
  public boolean isConvertibleLocal(Project project, PhpType other) {
    return isConvertibleFrom(other, PhpIndex.getInstance(project));
  }
}
