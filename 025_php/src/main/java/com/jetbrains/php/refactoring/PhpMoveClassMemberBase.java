/*
 * Copies PHP class members (methods, fields, constants) into a target class or interface by
 * building new PSI from the originals, and can then delete the originals. getInstance picks a
 * class or interface strategy, move(members) copies each member through moveMethod or moveField,
 * and it marks the target abstract when needed and adds use imports in the target's scope.
 * cutAndMove then deletes the originals. Before a method is copied, static helpers rewrite the
 * method itself in place: self, parent, $this and same-namespace type hints become explicit class
 * names, so the copied text keeps its meaning in the new class. The target class and the
 * weak-access flag are the only instance state, and copying must run before removal because it
 * reads the originals' text.
 */
package com.jetbrains.php.refactoring;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpChangeVisibilityIntentionBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses differ only in how a method is copied; field copying, removal, visibility changes and
 * reference rewriting are shared here.
 */
public abstract class PhpMoveClassMemberBase {
  protected final static Logger LOG = Logger.getInstance(PhpMoveClassMemberBase.class);
  /**
   * A field list is the grouped declaration node, such as `private $a, $b;` or `const X = 1, Y =
   * 2;`, that owns the shared modifiers and doc comment.
   */
  private static final TokenSet FIELD_LIST_TOKEN_SET = TokenSet.create(PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS);
  /**
   * A null AST node gives a null element type, which the token set does not contain, so such
   * elements never match.
   */
  private static final Condition<PsiElement> FIELD_LIST_CONDITION = element -> {
    final ASTNode node = element.getNode();
    IElementType elementType = node == null ? null : node.getElementType();
    return FIELD_LIST_TOKEN_SET.contains(elementType);
  };
  /**
   * The class or interface that receives copied members; every insertion and the abstract check
   * use it.
   */
  protected PhpClass myTargetClass;
  /**
   * When true, private fields become protected on copy, and moved methods get their access word
   * rewritten as decided by each subclass.
   */
  protected boolean myShouldWeakAccess;

  /**
   * Private, so instances come only from getInstance through the nested subclasses.
   */
  private PhpMoveClassMemberBase(PhpClass targetClass, boolean shouldWeakAccess) {
    myTargetClass = targetClass;
    myShouldWeakAccess = shouldWeakAccess;
  }

  @NotNull
  public static PhpMoveClassMemberBase getInstance(@NotNull PhpClass targetClass, boolean shouldWeakAccess) {
    if (targetClass.isInterface()) {
      return new PhpMoveClassMemberToInterface(targetClass, shouldWeakAccess);
    }
    else {
      return new PhpMoveClassMember(targetClass, shouldWeakAccess);
    }
  }

  /**
   * Fields are always deleted, but methods only when shouldRemoveMethods is set, so a caller can
   * copy methods and keep the originals in place.
   */
  public static void removeMembers(@NotNull final List<? extends PhpClassMember> members, final boolean shouldRemoveMethods) {
    for (PhpClassMember member : members) {
      if (member instanceof Field) {
        removeFieldWithPhpDoc((Field)member);
      }
      else if (shouldRemoveMethods && member instanceof Method) {
        removeFunctionWithPhpDoc((Method)member);
      }
    }
  }

  /**
   * If the field is alone in its declaration, the whole declaration and its doc comment go;
   * otherwise only the field and one adjacent comma go, turning `$a, $b` into `$a`, and the shared
   * doc stays for the remaining fields.
   */
  public static void removeFieldWithPhpDoc(Field field) {
    final PsiElement fieldList = getFieldListElement(field);
    LOG.assertTrue(fieldList != null);
    if (isSingleFieldList(fieldList)) {
      final PsiElement parent = fieldList.getParent();
      final PhpDocComment comment = field.getDocComment();
      // The deleted range runs from the doc comment (or the list itself when there is none)
      // through the list, so both must be children of the same parent.
      parent.deleteChildRange(comment == null ? fieldList : comment, fieldList);
    }
    else {
      PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
    }
  }

  public static void removeFunctionWithPhpDoc(Function function) {
    final PsiElement methodParent = function.getParent();
    if (function instanceof PhpDocMethod) {
      methodParent.getParent().deleteChildRange(methodParent, methodParent);
    }
    else {
      final PhpDocComment comment = function.getDocComment();
      methodParent.deleteChildRange(comment != null ? comment : function, function);
    }
  }

  @NotNull
  public List<PsiElement> move(@NotNull List<PhpClassMember> members, final boolean shouldRemoveMethods) {
    return cutAndMove(members, shouldRemoveMethods);
  }

  @NotNull
  public List<PsiElement> move(@NotNull List<PhpClassMember> members, final PhpModifier.Access access, final boolean shouldRemoveMethods) {
    for (PhpClassMember memberIt : members) {
      changeMemberVisibility(access, memberIt);
    }
    return cutAndMove(members, shouldRemoveMethods);
  }

  /**
   * Builds a fresh modifier list with the requested access but the old abstractness and static
   * state. For a field, the list sits on the parent declaration, so every field declared with it
   * changes too.
   */
  private static void changeMemberVisibility(PhpModifier.Access access, PhpClassMember member) {
    PhpModifier modifier = member.getModifier();
    PhpModifierList newModifierList = PhpPsiElementFactory
      .createModifierList(member.getProject(), PhpModifier.instance(access, modifier.getAbstractness(), modifier.getState()));
    PsiElement element = member;
    if (member instanceof Field) {
      element = member.getParent();
    }
    PsiElement modifierList = PhpPsiUtil.getChildOfType(element, PhpElementTypes.MODIFIER_LIST);
    if (modifierList instanceof PhpModifierList) {
      PsiElement replace = modifierList.replace(newModifierList);
      // An empty original list means the member had no modifier text at all, so a space is added
      // after the new keyword to keep it from joining the next token.
      if (modifierList.getTextRange().isEmpty()) {
        replace.getParent().addAfter(PhpPsiElementFactory.createWhiteSpace(replace.getProject()), replace);
      }
    }
  }

  /**
   * Class references are collected from the members before any of them is rewritten; after
   * copying, importReferences adds whatever use statements the copies need in the target's scope.
   */
  public List<PsiElement> move(List<PhpClassMember> members) {
    PhpClassReferenceResolver referenceResolver = new PhpClassReferenceResolver();
    referenceResolver.processElements(members);

    boolean hasAbstractMembers = false;
    final List<PsiElement> movedMembers = new ArrayList<>();
    for (PhpClassMember member : members) {
      if (member instanceof Method) {
        // The full member list is passed along so that references between moved static members can
        // keep using self.
        movedMembers.add(moveMethod((Method)member, members));
        hasAbstractMembers = hasAbstractMembers || ((Method)member).isAbstract();
      }
      else {
        movedMembers.add(moveField((Field)member));
      }
    }

    // Copying one abstract method into a concrete class would make the class invalid, so the
    // abstract keyword is taken from a parsed snippet and placed before the class's first child.
    if (hasAbstractMembers && !myTargetClass.isAbstract()) {
      PsiElement abstractClass =
        PhpPsiElementFactory.createFromText(myTargetClass.getProject(), PhpTokenTypes.kwABSTRACT, "abstract class A {}");
      PsiElement child = myTargetClass.getFirstChild();
      if (child != null) {
        myTargetClass.addBefore(abstractClass, child);
      }
    }
    // findScopeForUseOperator gives the namespace or file element where use statements belong; the
    // assert expects one to exist for the target.
    PhpPsiElement scopeHolder = getScopeHolder(myTargetClass);
    referenceResolver.importReferences(scopeHolder, movedMembers);
    return movedMembers;
  }

  @NotNull
  public List<PsiElement> cutAndMove(@NotNull final List<PhpClassMember> members, final boolean shouldRemoveMethods) {
    // Copying must come first: removal detaches the originals that the copy reads from.
    final List<PsiElement> movedMembers = move(members);
    removeMembers(members, shouldRemoveMethods);
    return movedMembers;
  }

  @NotNull
  private static PhpPsiElement getScopeHolder(@NotNull PhpClass targetClass) {
    PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(targetClass);
    assert scopeHolder != null;
    return scopeHolder;
  }

  /**
   * Implementations insert the method into myTargetClass and return the inserted element, which
   * becomes part of move's result.
   */
  @NotNull
  protected abstract Method moveMethod(@NotNull Method method, List<PhpClassMember> members);

  @NotNull
  private PsiElement moveField(@NotNull Field field) {
    return addField(myTargetClass, myShouldWeakAccess, field);
  }

  /**
   * replaceFirst changes the first match anywhere in the method text (e.g. "private function f()"
   * becomes "public function f()"); the reparsed method then takes the old one's place in the
   * tree.
   */
  protected void updateMethodAccess(@NotNull Method method, @NotNull String currentAccess, @NotNull String destinationAccess) {
    String methodCode = method.getText().replaceFirst(currentAccess, destinationAccess);
    PsiElement newMethod = PhpPsiElementFactory.createMethod(method.getProject(), methodCode);
    method.replace(newMethod);
  }

  @NotNull
  private static <T extends Function> Method addMethodUp(@NotNull PhpClass clazz,
                                                         @NotNull final T method,
                                                         @NotNull String methodCode,
                                                         @Nullable String currentAccess,
                                                         @NotNull  final String destinationAccess) {
    if (!(method instanceof PhpDocMethod)) {
      if (currentAccess != null) {
        methodCode = methodCode.replaceFirst(currentAccess, destinationAccess);
      }
      return addMethodWithPhpDoc(clazz, method, methodCode);
    }
    // A PhpDoc @method declaration is moved together with its doc comment in front of the target class
    PhpCodeEditUtil.insertDocMethodBeforeClass(clazz, method.getParent());
    return (PhpDocMethod)method;
  }

  @NotNull
  private static PsiElement addField(@NotNull PhpClass clazz, boolean moveUp, @NotNull Field field) {
    final PsiElement fieldList = getFieldListElement(field);
    assert fieldList != null;

    PhpPsiElement newField = constructField(field, moveUp);
    PhpDocComment comment = isSingleFieldList(fieldList) ? field.getDocComment() : null;
    PsiElement insertedField = PhpCodeEditUtil.insertClassMemberWithPhpDoc(clazz, newField, comment);
    assert insertedField != null;
    return insertedField;
  }

  @NotNull
  public static PhpPsiElement constructField(@NotNull Field field, boolean moveUp) {
    Project project = field.getProject();
    PhpModifier modifier = field.getModifier();
    PhpModifier.Access access = modifier.isPrivate() && moveUp ? PhpModifier.Access.PROTECTED : modifier.getAccess();

    String defaultValueText = PhpChangeVisibilityIntentionBase.getDefaultValueText(field);
    if (field.isConstant()) {
      PhpPsiElement element = PhpPsiElementFactory.createClassConstant(project, PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(project) ? access : null,
                                                                       field
                                                                         .getName(), StringUtil.notNullize(defaultValueText));
      return element;
    }
    PhpPsiElement element = PhpPsiElementFactory.createClassField(project,
                                                                  PhpModifier.instance(access, modifier.getAbstractness(), modifier.getState()),
                                                                  field.getName(), defaultValueText, getFieldTypeText(field));
    return element;
  }

  @Nullable
  private static String getFieldTypeText(@NotNull Field field) {
    final PhpTypeDeclaration typeDeclaration =
      (PhpTypeDeclaration)PhpPsiUtil.getPrevSiblingByCondition(field, PhpTypeDeclaration.class::isInstance);
    return typeDeclaration == null ? null : typeDeclaration.getText();
  }

  @Nullable
  public static PsiElement getFieldListElement(@NotNull final Field field) {
    return PhpPsiUtil.getParentByCondition(
      field,
      false,
      FIELD_LIST_CONDITION

    );
  }

  /**
   * Zero or one field counts as single, so an empty list is treated like a lone declaration.
   */
  public static boolean isSingleFieldList(@NotNull final PsiElement fieldList) {
    List<Field> childFields = PhpPsiUtil.getChildren(fieldList, Field.INSTANCEOF);
    return childFields.size() <= 1;
  }

  @NotNull
  private static Method addMethodWithPhpDoc(@NotNull PhpClass clazz, @NotNull Function method, @NotNull String methodCode) {
    Method newMethod = PhpPsiElementFactory.createMethod(clazz.getProject(), methodCode);
    PsiElement insertedMethod = PhpCodeEditUtil.insertClassMemberWithPhpDoc(clazz, newMethod, method.getDocComment());
    assert insertedMethod instanceof Method;
    return (Method)insertedMethod;
  }

  /**
   * Rewrites self, parent and $this types in the method's own doc comment in place, and returns
   * the same method so calls can be chained.
   */
  public static <T extends Function> T resolvePhpDoc(final T method) {
    PhpDocComment doc = method.getDocComment();
    if (doc != null) {
      doc.accept(new PhpRecursiveElementVisitor() {
        @Override
        public void visitPhpDocType(PhpDocType type) {
          resolveReferencesInDoc(type, method);
        }
      });
    }
    return method;
  }

  /**
   * Rewrites the method's body in place so that references to members of the source class or its
   * ancestors still point to the same members once the text is copied elsewhere.
   */
  protected static <T extends Function> T refactorInternalReferences(@NotNull final T method,
                                                                     @Nullable final PhpClass fromClass,
                                                                     final PhpClass targetClass,
                                                                     final List<PhpClassMember> members
  ) {
    method.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpFieldReference(@NotNull FieldReference fieldReference) {
        refactorInternalReference(fieldReference);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
        refactorInternalReference(constantReference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Only method references call super, so calls nested in a call's object or arguments are
        // visited too; the field and constant handlers stop at their node.
        refactorInternalReference(reference);
        super.visitPhpMethodReference(reference);
      }

      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        refactorInternalClassReference(classReference);
      }

      @Override
      public void visitPhpDocType(PhpDocType type) {
        resolveReferencesInDoc(type, method);
      }

      // Handles bare class references such as `new parent()` or `instanceof self`. Inside class B
      // extends A, `new parent()` becomes `new A()`; references that are the class part of a
      // member access are left to refactorInternalReference.
      private void refactorInternalClassReference(@NotNull ClassReference reference) {
        if (!(reference.getParent() instanceof MemberReference)) {
          PsiElement element = reference.resolve();
          String classReferenceName = reference.getName();
          if (element != null) {
            PhpClass resolvedClass = (PhpClass)PhpPsiUtil.getParentByCondition(element, false, PhpClass.INSTANCEOF);
            if (resolvedClass != null) {
              String newName = resolvedClass.getName();
              if (!newName.isEmpty() &&
                  classReferenceName != null &&
                  (classReferenceName.equalsIgnoreCase("parent") || classReferenceName.equalsIgnoreCase("self"))) {
                reference.getElement().replace(
                  PhpPsiElementFactory.createClassReference(reference.getProject(), newName)
                );
              }
            }
          }
        }
      }

      // Works on Class::member and $x->member forms that have a class expression. When a `::class`
      // access does not resolve, refactorClassKeyword supplies the class it names.
      private void refactorInternalReference(@NotNull MemberReference reference) {
        PhpExpression classRefExpression = reference.getClassReference();
        PsiElement resolvedMember = reference.resolve();
        if (classRefExpression != null) {
          PsiElement lastChild = reference.getLastChild();
          resolvedMember = (fromClass != null)
                           ? refactorClassKeyword(reference, resolvedMember, lastChild, fromClass) : resolvedMember;

          if (resolvedMember != null) {
            PhpClass refClass = (PhpClass)PhpPsiUtil.getParentByCondition(resolvedMember, false, PhpClass.INSTANCEOF);
            if (refClass != null) {
              String name = classRefExpression.getName();
              // members of the target class itself are referenced via self
              if (refClass.getManager().areElementsEquivalent(refClass, targetClass)) {
                name = "self";
              }
              // A rewrite happens only for source-related classes or special names. It never
              // happens for `static`, which must stay late-bound, or for a reference to the method
              // being moved.
              if (name != null &&
                  shouldBeReplacedByClassName(refClass, name, fromClass) &&
                  !name.equalsIgnoreCase("static") &&
                  !resolvedMember.getManager().areElementsEquivalent(resolvedMember, method)) {
                if (resolvedMember instanceof PhpClassMember) {
                  // Only static members have their class prefix rewritten; self is kept when the
                  // member moves along too, so `self::helper()` still works in the target.
                  if (((PhpClassMember)resolvedMember).getModifier().isStatic()) {
                    PsiElement firstChild = classRefExpression.getFirstChild();
                    String newName;
                    if (members.contains(resolvedMember) && name.equalsIgnoreCase("self")) {
                      newName = "self";
                    }
                    else {
                      newName = refClass.getName();
                    }
                    firstChild.replace(
                      PhpPsiElementFactory.createFromText(reference.getProject(), PhpTokenTypes.IDENTIFIER,
                                                          newName)
                    );
                  }
                }
                else {
                  // Non-member results, such as the class that `self::class` resolves to, get the
                  // class name, so inside B `self::class` becomes `B::class`.
                  PsiElement firstChild = classRefExpression.getFirstChild();
                  firstChild.replace(
                    PhpPsiElementFactory.createFromText(reference.getProject(), PhpTokenTypes.IDENTIFIER, refClass.getName())
                  );
                }
              }
            }
          }
        }
      }
    })
    ;
    return method;
  }

  /**
   * Applies only when normal resolution failed and the reference ends with the `class` keyword:
   * self and $this map to the source class, and parent maps to its superclass, which may be null.
   */
  private static PsiElement refactorClassKeyword(MemberReference reference,
                                                 PsiElement resolvedMember,
                                                 PsiElement lastChild,
                                                 PhpClass fromClass) {
    if (resolvedMember == null) {
      if (PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.kwCLASS)) {
        PsiElement firstChild = reference.getFirstChild();
        String firstChildText = firstChild.getText();
        if (firstChildText.equalsIgnoreCase("self")) {
          resolvedMember = fromClass;
        }
        if (firstChildText.equalsIgnoreCase("$this")) {
          resolvedMember = fromClass;
        }
        if (firstChildText.equalsIgnoreCase("parent")) {
          resolvedMember = fromClass.getSuperClass();
        }
      }
    }
    return resolvedMember;
  }

  /**
   * Without a source class nothing is replaced; an unresolved class always is. Otherwise the name
   * must be special, or the class must be the source itself or be related to it through
   * isSuperClass.
   */
  public static boolean shouldBeReplacedByClassName(@Nullable PhpClass refClass, String name, @Nullable PhpClass fromClass) {
    if (fromClass == null) return false;
    if (refClass != null) {
      return PhpLangUtil.isClassNameSpecial(name) ||
             refClass.getManager().areElementsEquivalent(refClass, fromClass) ||
             PhpClassHierarchyUtils.isSuperClass(refClass, fromClass, true);
    }
    else {
      return true;
    }
  }

  /**
   * The class enclosing the method gives the names. A `$this` doc type is itself the element to
   * replace; other types are checked through their DOC_IDENTIFIER child. parent is rewritten only
   * when a superclass exists.
   */
  private static void resolveReferencesInDoc(PhpDocType type, Function method) {
    PhpClass fromClass = (PhpClass)PhpPsiUtil.getParentByCondition(method, true, PhpClass.INSTANCEOF);
    if (fromClass != null) {
      PhpClass parentClass = fromClass.getSuperClass();
      String fromClassName = fromClass.getName();
      String parentClassName = null;
      if (parentClass != null) {
        parentClassName = parentClass.getName();
      }
      PsiElement element;
      if (type.getText().equalsIgnoreCase("$this")) {
        element = type;
      }
      else {
        element = PhpPsiUtil.getChildOfType(type, PhpDocTokenTypes.DOC_IDENTIFIER);
      }
      if (element != null) {
        if (element.getText().equalsIgnoreCase("self")) {
          element.replace(
            PhpPsiElementFactory.createFromText(type.getProject(), PhpDocTokenTypes.DOC_IDENTIFIER, "/** " + fromClassName + "*/")
          );
        }
        if (element.getText().equalsIgnoreCase("parent") && parentClassName != null) {
          element.replace(
            PhpPsiElementFactory.createFromText(type.getProject(), PhpDocTokenTypes.DOC_IDENTIFIER, "/** " + parentClassName + "*/")
          );
        }
        if (element.getText().equalsIgnoreCase("$this")) {
          element.replace(
            PhpPsiElementFactory.createFromText(type.getProject(), PhpDocTokenTypes.DOC_IDENTIFIER, "/** " + fromClassName + "*/")
          );
        }
      }
    }
  }

  /**
   * Strategy for a target that is a class: the whole method, body included, is copied.
   */
  public static final class PhpMoveClassMember extends PhpMoveClassMemberBase {
    private PhpMoveClassMember(PhpClass targetClass, boolean shouldWeakAccess) {
      super(targetClass, shouldWeakAccess);
    }

    @Override
    @NotNull
    protected Method moveMethod(@NotNull Method method, List<PhpClassMember> members) {
      PhpModifier.Access access = method.getAccess();
      // Only private methods are weakened, and only when the flag is set, so "private" later
      // becomes "protected" in the copied text.
      String currentAccess = myShouldWeakAccess && access.isPrivate() ? StringUtil.toLowerCase(access.toString()) : null;
      PhpClass fromClass = (PhpClass)PhpPsiUtil.getParentByCondition(method, true, PhpClass.INSTANCEOF);
      PhpClass targetClass = myTargetClass;
      return copyAsMethodToTargetClass(method, currentAccess, fromClass, targetClass, members);
    }

    @NotNull
    public static Method copyAsMethodToTargetClass(@NotNull Function function, @Nullable String currentAccess,
                                                   @Nullable PhpClass fromClass, PhpClass targetClass,
                                                   List<PhpClassMember> members) {
      function = resolveAliasesInParameters(function, targetClass);
      function = resolvePhpDoc(function);
      function = refactorInternalReferences(function, fromClass, targetClass, members);
      Method method = addMethodUp(targetClass, function, function.getText(), currentAccess, "protected");
      return method;
    }
  }

  /**
   * Strategy for an interface target, where only a signature ending in ";" is added.
   */
  private static class PhpMoveClassMemberToInterface extends PhpMoveClassMemberBase {
    private static final String DESTINATION_ACCESS = "public";

    PhpMoveClassMemberToInterface(PhpClass clazz, boolean shouldWeakAccess) {
      super(clazz, shouldWeakAccess);
    }

    @Override
    @NotNull
    protected Method moveMethod(@NotNull Method method, List<PhpClassMember> members) {
      String methodCode = PhpFunctionCodeGenerator.DECLARATION.generate(method) + ";";

      PhpModifier.Access access = method.getAccess();
      // Any non-public access is recorded when the flag is set, and then both the declaration and
      // the original method become public, which PHP requires for interface methods.
      String currentAccess = myShouldWeakAccess && !access.isPublic() ? StringUtil.toLowerCase(access.toString()) : null;
      Method declaration = addMethodUp(myTargetClass, method, methodCode, currentAccess, DESTINATION_ACCESS);
      if (currentAccess != null) {
        updateMethodAccess(method, currentAccess, DESTINATION_ACCESS);
      }
      return declaration;
    }
  }

  /**
   * For each parameter, the first class reference in its type is swapped for the bare class name
   * when the resolved class shares the target's namespace, so `\App\User $u` becomes `User $u` for
   * a target in App. Unresolved types and later union members stay as they are.
   */
  public static <T extends Function> T resolveAliasesInParameters(@NotNull T method, PhpClass targetClass) {
    Parameter[] parameters = method.getParameters();
    for (Parameter it : parameters) {
      final PsiElement typeDeclaration = it.getFirstChild();
      if (typeDeclaration instanceof PhpTypeDeclaration) {
        ClassReference firstChild = ContainerUtil.getFirstItem(((PhpTypeDeclaration)typeDeclaration).getClassReferences());
        if (firstChild != null) {
          final PsiReference reference = firstChild.getReference();
          if (reference != null) {
            final PhpClass phpClass = (PhpClass)reference.resolve();
            if (phpClass != null) {
              String name = phpClass.getName();
              if (phpClass.getNamespaceName().equals(targetClass.getNamespaceName())) {
                firstChild.replace(PhpPsiElementFactory.createClassReference(method.getProject(), name));
              }
            }
          }
        }
      }
    }
    return method;
  }
}
