/*
 * Represents a class property or class constant declaration, built either from a stub or from the
 * syntax tree. Modifiers, declared type and default value presentation are read from the green
 * stub when one exists, and from the tree otherwise. Modifiers, the doc comment and attributes all
 * live on the enclosing fields list rather than on the field. Static helpers collect a class's
 * property or constant declarations, and rewrite one field's type declaration. When a grouped
 * declaration is rewritten, the target field is first split into its own list.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassMemberIconProvider;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpFieldStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldImpl extends PhpNamedElementImpl<PhpFieldStub> implements Field, StubBasedPsiElement<PhpFieldStub>,
                                                                            PhpDeprecationAttributeOwner {
  /**
   * Name node is a variable, an identifier or a keyword token.
   */
  private static final TokenSet NN = TokenSet.orSet(TokenSet.create(PhpTokenTypes.VARIABLE, PhpTokenTypes.IDENTIFIER), PhpTokenTypes.tsKEYWORDS);

  public FieldImpl(final ASTNode node) {
    super(node);
  }

  public FieldImpl(final PhpFieldStub stub, final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpField(this);
  }

  public @Nullable Icon getIcon() {
    return PhpClassMemberIconProvider.getFieldIcon(this);
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    return PhpPresentationUtil.getFieldPresentation(this);
  }

  /**
   * {@inheritDoc} Property name does not contain leading '$' sign.
   */
  @Override
  public @NotNull String getName() {
    String name = super.getName();

    // The stored name of a property keeps its '$', so "$foo" becomes "foo"; the name is assumed to
    // be non-empty here.
    if (name.charAt(0) == '$') {
      name = name.substring(1);
    }

    return name;
  }

  @Override
  public @NotNull CharSequence getNameCS() {
    CharSequence name = super.getNameCS();

    // The CharSequence form strips the '$' in the same way, and yields "" for an empty name.
    if (name.length() > 0) {
      if (name.charAt(0) == '$') {
        name = name.subSequence(1, name.length());
      }
    }
    else {
      name = "";
    }

    return name;
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    return getNode().findChildByType(NN);
  }

  /**
   * {@inheritDoc} Property name does not contain leading '$' sign.
   */
  public PsiElement setName(@NotNull @NonNls String name) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();

    // Renaming does nothing when there is no name node or the name is unchanged.
    if (nameNode != null && !name.equals(getName())) {
      ASTNode tmpNameNode = null;

      // A throwaway self::NAME reference or variable is built, and only its name node is kept.
      // This gives a constant an identifier token and a property a variable token, matching the
      // kinds listed in NN.
      if (isConstant()) {
        tmpNameNode = PhpPsiElementFactory.createClassConstantReferenceUsingSelf(getProject(), name).getNameNode();
      }
      else {
        final Variable variable = PhpPsiElementFactory.createVariable(getProject(), name, true);

        tmpNameNode = variable.getNameNode();
      }

      // If the factory yields no name node, the tree is left as it was; this is returned either
      // way.
      if (tmpNameNode != null) {
        nameNode.getTreeParent().replaceChild(nameNode, tmpNameNode);
      }
    }

    return this;
  }

  /**
   * With no modifiers at all, a field is reported as public and dynamic, and abstractness is
   * always IMPLEMENTED.
   */
  public @NotNull PhpModifier getModifier() {
    PhpModifier.State state = PhpModifier.State.DYNAMIC;
    PhpModifier.Access access = PhpModifier.Access.PUBLIC;

    @SuppressWarnings({"unchecked"})
    final PhpFieldStub stub = (PhpFieldStub) getGreenStub();

    // On the stub path the protected check runs after the private one, so protected wins if both
    // flags are set.
    if (stub != null) {
      if (stub.isPrivate()) {
        access = PhpModifier.Access.PRIVATE;
      }

      if (stub.isProtected()) {
        access = PhpModifier.Access.PROTECTED;
      }

      if (stub.isStatic()) {
        state = PhpModifier.State.STATIC;
      }
    }
    else {
      final PhpClassFieldsList fieldsList = getParentList();
      final PhpModifierList modifierList = fieldsList != null ? fieldsList.getModifierList() : null;

      if (modifierList != null) {
        // On the tree path, access keywords are applied in source order, so the last one wins, and
        // "var" counts as public.
        ASTNode[] nodes = modifierList.getNode().getChildren(PhpTokenTypes.tsVARIABLE_MODIFIERS);

        for (ASTNode node : nodes) {
          if (node.getElementType() == PhpTokenTypes.kwPRIVATE) {
            access = PhpModifier.Access.PRIVATE;
          }
          else if (node.getElementType() == PhpTokenTypes.kwPROTECTED) {
            access = PhpModifier.Access.PROTECTED;
          }
          else if (node.getElementType() == PhpTokenTypes.kwPUBLIC ||
                   node.getElementType() == PhpTokenTypes.kwVAR) {
            access = PhpModifier.Access.PUBLIC;
          }
          else if (node.getElementType() == PhpTokenTypes.kwSTATIC) {
            state = PhpModifier.State.STATIC;
          }
        }
      }
    }

    // Constants are reported static whatever keywords are present.
    if (this.isConstant()) {
      state = PhpModifier.State.STATIC;
    }

    return PhpModifier.instance(access, PhpModifier.Abstractness.IMPLEMENTED, state);
  }

  public boolean isConstant() {
    return false;
  }

  public @Nullable PsiElement getDefaultValue() {
    // The first PSI child is returned as the default value, or null when there is none.
    return getFirstPsiChild();
  }

  public @Nullable String getDefaultValuePresentation() {
    @SuppressWarnings({"rawtypes"})
    NamedStub stub = (NamedStub) getGreenStub();

    // The stub carries a precomputed presentation; without one, it is computed from the default
    // value element.
    return (stub != null) ? ((PhpFieldStub) stub).getDefaultValuePresentation() :
      ConstantImpl.getValuePresentationInternal(getDefaultValue());
  }

  public @Nullable PhpClassFieldsList getParentList() {
    return ObjectUtils.tryCast(getParent(), PhpClassFieldsList.class);
  }

  public @Nullable PhpDocComment getDocComment() {
    final PhpClassFieldsList fieldsList = getParentList();

    return fieldsList != null ? PhpPsiUtil.getDocCommentFor(fieldsList) : null;
  }

  public @Nullable PhpClass getContainingClass() {
    // The stub parent is used when one is available, so the enclosing class can be found without
    // loading the tree.
    return getStubOrPsiParentOfType(PhpClass.class);
  }

  public boolean isWriteAccess() {
    // A declaration always counts as a write.
    return true;
  }

  public @NotNull String getFQN() {
    final PhpClass clazz = getContainingClass();

    // For a class whose FQN is X, property foo gives "X.$foo" and constant BAR gives "X.BAR". With
    // no containing class the result is "".
    return clazz != null ? (clazz.getFQN() + "." + (isConstant() ? "" : "$") + getName()) : "";
  }

  public @NotNull PhpType getDeclaredType() {
    @SuppressWarnings({"unchecked"})
    final PhpFieldStub stub = (PhpFieldStub) getGreenStub();

    // The stub's stored type is returned as is; only the tree path below skips constants.
    if (stub != null) {
      return stub.getDeclaredType();
    }

    // For "?Foo $x", the nearest preceding type declaration is nullable, so the result is null
    // plus Foo's local type. Each class reference in the declaration adds its type to the union.
    final PhpTypeDeclaration type = (PhpTypeDeclaration)PhpPsiUtil.getPrevSiblingByCondition(this, PhpTypeDeclaration.class::isInstance);

    if (type != null && !isConstant()) {
      PhpType declaredType = new PhpType();

      if (type.isNullable()) {
        declaredType.add(PhpType.NULL);
      }

      for (ClassReference classReference : type.getClassReferences()) {
        final PhpType classType = classReference.resolveLocalType();

        declaredType.add(classType);
      }

      return declaredType;
    }

    return PhpType.EMPTY;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    PhpClassFieldsList list = getParentList();

    // Attributes are attached to the fields list; a field outside any list has none.
    return list != null ? getAttributesStubAware((PhpClassFieldsListImpl) list) : Collections.emptyList();
  }

  @Override
  public @Nullable PhpDeprecationInfo getDeprecationInfo() {
    return FunctionImpl.getDeprecationInfoFromAttribute(this);
  }

  public static Set<? extends PhpNamedElement> collectFieldDeclarations(@NotNull PhpPsiElement point) {
    return getCollectDeclarations(point, false);
  }

  /**
   * Only the class that contains point is searched, and fields are split by whether they are
   * constants.
   */
  private static Set<? extends PhpNamedElement> getCollectDeclarations(PhpPsiElement point, boolean constants) {
    final PhpClass clazz = PhpClassImpl.getContainingClass(point);

    if (clazz == null) {
      return Collections.emptySet();
    }

    Set<Field> fieldSet = new THashSet<>();

    // The empty method and function overrides stop descent into their bodies, so only declarations
    // outside them are gathered.
    clazz.acceptChildren(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        if (constants == field.isConstant()) {
          fieldSet.add(field);
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
      }

      @Override
      public void visitPhpFunction(Function function) {
      }
    });

    return fieldSet;
  }

  public static Set<? extends PhpNamedElement> collectClassConstDeclarations(@NotNull PhpPsiElement point) {
    return getCollectDeclarations(point, true);
  }

  @Override
  public @NotNull PhpType getDocType() {
    final PhpDocComment docComment = getDocComment();
    // The type comes from the @var tag of the list's doc comment, so every field in one list
    // shares it; with no tag it is EMPTY.
    final PhpDocParamTag varTag = docComment != null ? docComment.getVarTag() : null;

    return varTag != null ? varTag.getType() : PhpType.EMPTY;
  }

  @Override
  public @Nullable PhpFieldType getTypeDeclaration() {
    return (PhpFieldType)PhpPsiUtil.getPrevSiblingByCondition(this, PhpFieldType.class::isInstance);
  }

  @Override
  public boolean updateType(@NotNull PhpType type) {
    // Always reports success, even when changeFieldType returns early without editing.
    changeFieldType(getProject(), this, type);
    return true;
  }

  private static void changeFieldType(@NotNull Project project, @NotNull Field field, @NotNull PhpType newType) {
    PhpClassFieldsList fieldsList = field.getParentList();
    // Only plain CLASS_FIELDS lists are edited; a field with no list or any other list type is
    // left alone.
    if (fieldsList == null || (!PhpPsiUtil.isOfType(fieldsList, PhpElementTypes.CLASS_FIELDS))) {
      return;
    }
    String newTypeString = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, newType, field);
    // Take "public $a, $b;" with a change to $b. A copy holding only $b gets the new type, then $b
    // and its comma are removed from the original, and the copy is inserted after it. The result
    // is "public $a; public T $b;". The copy must be made before the removal, while the list still
    // contains $b.
    if (PhpHierarchyChecksInspection.isGroupedDeclarations(fieldsList)) {
      PhpClassFieldsList newFieldsList = copyListWithSingleField(field, fieldsList);
      changeFieldType(project, ContainerUtil.getFirstItem(newFieldsList.getFields()), newFieldsList, newTypeString);
      PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
      fieldsList.getParent().addAfter(newFieldsList, fieldsList);
    }
    else {
      changeFieldType(project, field, fieldsList, newTypeString);
    }
  }

  @NotNull
  public static PhpClassFieldsList copyListWithSingleField(@NotNull Field field, PhpClassFieldsList list) {
    PhpClassFieldsList newFieldsList = (PhpClassFieldsList)list.copy();
    // Fields are matched by name, so every field whose name differs from the target is dropped
    // from the copy.
    newFieldsList.getFields().stream().filter(f -> !f.getName().equals(field.getName()))
      .forEach(f -> PhpCodeEditUtil.removeStatementWithDelivery(f, PhpTokenTypes.opCOMMA));
    return newFieldsList;
  }

  private static void changeFieldType(@NotNull Project project,
                                      @NotNull Field field,
                                      @NotNull PhpClassFieldsList fieldsList,
                                      @Nullable String typeString) {
    PhpTypeDeclaration declaration = field.getTypeDeclaration();
    // A null type string deletes an existing declaration. A non-null string replaces an existing
    // one, or is inserted before the field when there is none.
    if (declaration != null && typeString == null) {
      declaration.delete();
    }
    else if (declaration != null) {
      declaration.replace(createFieldType(project, typeString));
    }
    else if (typeString != null) {
      fieldsList.addBefore(createFieldType(project, typeString), field);
    }
  }

  @NotNull
  private static PhpFieldType createFieldType(@NotNull Project project, @NotNull String type) {
    // The node is parsed from a dummy class; type "int" parses "class A { public int $a; }" and
    // extracts its PhpFieldType.
    return PhpPsiElementFactory.createPhpPsiFromText(project, PhpFieldType.class, "class A { public " + type + " $a; }");
  }
}
