// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayFactory;
import com.intellij.util.containers.JBIterable;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A PHP class, interface or trait. The members below that have a body answer from the element's children (a
 * hand-built tree) and the project's {@link PhpIndex}; the plug-in's own class PSI answers from its tree or stub.
 */
public interface PhpClass extends PhpNamedElement, PhpAttributesOwner, PhpElementWithModifier {
  PhpClass[] EMPTY_ARRAY = new PhpClass[0];
  ArrayFactory<PhpClass> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new PhpClass[count];
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpClass;

  /** The short name, e.g. "User". */
  String getName();

  /** The fully qualified name with a leading backslash, e.g. "\App\Entity\User". */
  @Override
  String getFQN();

  @Override
  default String getNamespaceName() {
    String fqn = getFQN();
    return fqn.substring(0, fqn.lastIndexOf('\\') + 1);
  }

  default String getPresentableFQN() {
    return PhpLangUtil.toPresentableFQN(getFQN());
  }

  @Override
  default PhpType getType() {
    return new PhpType().add(getFQN());
  }

  private boolean hasKeyword(IElementType keyword) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof LeafPsiElement && ((LeafPsiElement)child).getElementType() == keyword) return true;
    }
    return false;
  }

  default boolean isInterface() {
    return hasKeyword(PhpTokenTypes.kwINTERFACE);
  }

  default boolean isTrait() {
    return hasKeyword(PhpTokenTypes.kwTRAIT);
  }

  default boolean isAbstract() {
    return isInterface() || hasKeyword(PhpTokenTypes.kwABSTRACT);
  }

  default boolean isFinal() {
    return hasKeyword(PhpTokenTypes.kwFINAL);
  }

  /** Whether the class is declared in a {@code new class} expression. */
  default boolean isAnonymous() {
    // Always false in this stub, so callers treat every class as a named one, while PhpStorm's own
    // class PSI answers true for a class declared by a new class expression.
    return false;
  }

  @Override
  default PhpModifier getModifier() {
    PhpModifier.Abstractness abstractness =
      isAbstract() ? PhpModifier.Abstractness.ABSTRACT : isFinal() ? PhpModifier.Abstractness.FINAL : PhpModifier.Abstractness.IMPLEMENTED;
    return PhpModifier.instance(PhpModifier.Access.PUBLIC, abstractness, PhpModifier.State.DYNAMIC);
  }

  default Method[] getOwnMethods() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, Method.class).toArray(Method.EMPTY);
  }

  /** The class's methods with those it inherits. */
  default Collection<Method> getMethods() {
    // Only the class's own methods and those reached through the super class and interfaces are
    // gathered, since getTraitNames is empty in this stub; PhpStorm's getMethods also takes in the
    // methods that used traits bring.
    Set<Method> methods = new LinkedHashSet<>(Arrays.asList(getOwnMethods()));
    for (PhpClass aClass : getSupers()) methods.addAll(aClass.getMethods());
    return methods;
  }

  default Field[] getOwnFields() {
    List<Field> fields = new ArrayList<>();
    for (PhpClassFieldsList list : PsiTreeUtil.getChildrenOfTypeAsList(this, PhpClassFieldsList.class)) fields.addAll(list.getFields());
    return fields.toArray(Field.EMPTY_ARRAY);
  }

  default Collection<Field> getFields() {
    Set<Field> fields = new LinkedHashSet<>(Arrays.asList(getOwnFields()));
    for (PhpClass aClass : getSupers()) fields.addAll(aClass.getFields());
    return fields;
  }

  default Method findOwnMethodByName(CharSequence name) {
    for (Method method : getOwnMethods()) if (name != null && name.toString().equalsIgnoreCase(method.getName())) return method;
    return null;
  }

  default PhpOverloadedMethods findOwnMethodsByName(CharSequence name) {
    Method method = findOwnMethodByName(name);
    return method == null ? PhpOverloadedMethods.EMPTY : PhpOverloadedMethods.from(List.of(method));
  }

  /** The method of the name, the class's own or an inherited one. */
  default Method findMethodByName(CharSequence name) {
    Method own = findOwnMethodByName(name);
    if (own != null) return own;
    for (PhpClass aClass : getSupers()) {
      Method method = aClass.findMethodByName(name);
      if (method != null) return method;
    }
    return null;
  }

  default Collection<Method> findMethodsByName(CharSequence name) {
    Method method = findMethodByName(name);
    return method == null ? List.of() : List.of(method);
  }

  default Field findOwnFieldByName(CharSequence name, boolean findConstant) {
    for (Field field : getOwnFields()) {
      if (field.isConstant() == findConstant && name != null && name.toString().equals(field.getName())) return field;
    }
    return null;
  }

  default Field findFieldByName(CharSequence name, boolean findConstant) {
    Field own = findOwnFieldByName(name, findConstant);
    if (own != null) return own;
    for (PhpClass aClass : getSupers()) {
      Field field = aClass.findFieldByName(name, findConstant);
      if (field != null) return field;
    }
    return null;
  }

  default Method getOwnConstructor() {
    return findOwnMethodByName("__construct");
  }

  default Method getConstructor() {
    return findMethodByName("__construct");
  }

  default ExtendsList getExtendsList() {
    return PsiTreeUtil.getChildOfType(this, ExtendsList.class);
  }

  default ImplementsList getImplementsList() {
    return PsiTreeUtil.getChildOfType(this, ImplementsList.class);
  }

  /** The fully qualified name of the class this one extends; null for none and for interfaces. */
  default String getSuperFQN() {
    ExtendsList extendsList = getExtendsList();
    if (isInterface() || extendsList == null || extendsList.getReferenceElements().isEmpty()) return null;
    return extendsList.getReferenceElements().get(0).getFQN();
  }

  default String getSuperName() {
    return PhpLangUtil.toShortName(getSuperFQN());
  }

  private List<PhpClass> classesOf(String[] fqns) {
    Project project = getProject();
    List<PhpClass> classes = new ArrayList<>();
    if (project != null) for (String fqn : fqns) classes.addAll(PhpIndex.getInstance(project).getAnyByFQN(fqn));
    return classes;
  }

  default PhpClass getSuperClass() {
    String fqn = getSuperFQN();
    List<PhpClass> classes = fqn == null ? List.of() : classesOf(new String[]{fqn});
    return classes.isEmpty() ? null : classes.get(0);
  }

  default Collection<PhpClass> getSuperClasses() {
    PhpClass superClass = getSuperClass();
    return superClass == null ? List.of() : List.of(superClass);
  }

  /** The names of the interfaces the class implements, or those an interface extends. */
  default String[] getInterfaceNames() {
    PhpPsiElement list = isInterface() ? getExtendsList() : getImplementsList();
    List<ClassReference> references = list instanceof ExtendsList ? ((ExtendsList)list).getReferenceElements() :
                                      list instanceof ImplementsList ? ((ImplementsList)list).getReferenceElements() : List.of();
    return references.stream().map(ClassReference::getFQN).toArray(String[]::new);
  }

  default PhpClass[] getImplementedInterfaces() {
    return classesOf(getInterfaceNames()).toArray(EMPTY_ARRAY);
  }

  /**
   * An empty array in this stub whatever trait use statements the class body holds, so getTraits
   * and hasTraitUses find nothing; PhpStorm gives the names of the traits the class uses.
   */
  default String[] getTraitNames() {
    return new String[0];
  }

  default PhpClass[] getTraits() {
    return classesOf(getTraitNames()).toArray(EMPTY_ARRAY);
  }

  default String[] getMixinNames() {
    return new String[0];
  }

  default PhpClass[] getMixins() {
    return classesOf(getMixinNames()).toArray(EMPTY_ARRAY);
  }

  default boolean hasTraitUses() {
    return getTraitNames().length > 0;
  }

  /**
   * Always empty in this stub, whereas PhpStorm lists the trait use rules of the class body.
   */
  default JBIterable<PhpTraitUseRule> traitUseRules() {
    return JBIterable.empty();
  }

  /** The super class and the implemented interfaces. */
  default PhpClass[] getSupers() {
    List<PhpClass> supers = new ArrayList<>(getSuperClasses());
    supers.addAll(Arrays.asList(getImplementedInterfaces()));
    return supers.toArray(EMPTY_ARRAY);
  }

  default boolean hasOwnStaticMembers() {
    for (Method method : getOwnMethods()) if (method.isStatic()) return true;
    for (Field field : getOwnFields()) if (field.getModifier().isStatic()) return true;
    return false;
  }

  default boolean hasStaticMembers() {
    if (hasOwnStaticMembers()) return true;
    for (PhpClass aClass : getSupers()) if (aClass.hasStaticMembers()) return true;
    return false;
  }

  /** Whether the doc comment has @method tags. */
  default boolean hasMethodTags() {
    // Fixed false in this stub even when the doc comment holds @method tags, unlike PhpStorm,
    // which reads them from the doc comment.
    return false;
  }

  /** Whether the doc comment has @property tags. */
  default boolean hasPropertyTags() {
    // Fixed false in this stub even when the doc comment holds @property tags, unlike PhpStorm,
    // which reads them from the doc comment.
    return false;
  }

  /** Whether the constructor assigns fields the class does not declare. */
  default boolean hasConstructorFields() {
    return false;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpClass(this);
    else visitor.visitElement(this);
  }

  /** The methods of one name that a class has from several places (its own, traits, supers). */
  final class PhpOverloadedMethods extends AbstractCollection<Method> {
    public static final PhpOverloadedMethods EMPTY = new PhpOverloadedMethods(List.of());

    private final List<Method> myMethods;

    private PhpOverloadedMethods(List<Method> methods) {
      myMethods = methods;
    }

    public static PhpOverloadedMethods from(Collection<? extends Method> methods) {
      return methods == null || methods.isEmpty() ? EMPTY : new PhpOverloadedMethods(new ArrayList<>(new LinkedHashSet<>(methods)));
    }

    /** All the methods of the groups, in one. */
    public static PhpOverloadedMethods fromMethods(Collection<PhpOverloadedMethods> groups) {
      Set<Method> methods = new LinkedHashSet<>();
      for (PhpOverloadedMethods group : groups) if (group != null) methods.addAll(group.myMethods);
      return from(methods);
    }

    public Collection<Method> getMethods() {
      return myMethods;
    }

    /** One of the methods; null when there is none. */
    public Method getAny() {
      return myMethods.isEmpty() ? null : myMethods.get(0);
    }

    public PhpOverloadedMethods filter(Predicate<? super Method> condition) {
      return from(myMethods.stream().filter(condition).toList());
    }

    @Override
    public Iterator<Method> iterator() {
      return myMethods.iterator();
    }

    @Override
    public int size() {
      return myMethods.size();
    }
  }

  /** Opens the class's file in an editor. */
  default void navigate(boolean requestFocus) {
    // Only opens the containing file and leaves the caret where it was, whereas PhpStorm's
    // navigation puts the editor at the class declaration.
    com.intellij.openapi.vfs.VirtualFile file = getContainingFile() == null ? null : getContainingFile().getVirtualFile();
    if (file != null) com.intellij.openapi.fileEditor.FileEditorManager.getInstance(getProject()).openFile(file, requestFocus);
  }
}
