/*
 * Implements PHP field references such as $obj->name, Foo::$name, Foo::CONST and Foo::class in the
 * PSI tree. It finds the name token, strips a leading $ from the name, and matches the reference
 * to a declared field of the right static and constant kind. When no declaration is found for a
 * read, it checks control-flow reachability for earlier dynamic assignments and wraps them as
 * DynamicallyDeclaredField elements. It also renames the name token in place and decides whether
 * an occurrence is a write.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldReferenceImpl extends MemberReferenceImpl implements FieldReference {
  /**
   * Token types accepted as the name leaf: VARIABLE for Foo::$x, IDENTIFIER for ->x and Foo::X,
   * and kwCLASS for Foo::class.
   */
  private static final TokenSet NAME_TOKENS = TokenSet.create(PhpTokenTypes.VARIABLE, PhpTokenTypes.IDENTIFIER, PhpTokenTypes.kwCLASS);

  public FieldReferenceImpl(ASTNode node) {
    super(node);
  }

  /**
   * Falls back to dynamically declared fields only when the normal lookup is empty and there is
   * both a class reference and a control-flow access instruction for this reference.
   */
  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean includeNotCaseSensitive) {
    Collection<? extends PhpNamedElement> resolved = super.resolveGlobal(includeNotCaseSensitive);

    if (!resolved.isEmpty()) {
      return resolved;
    }

    PhpAccessFieldByVariableInstruction fieldInstruction = PhpControlFlowUtil.getAccessInstruction(this, PhpAccessFieldByVariableInstruction.class);
    PhpExpression classRef = getClassReference();

    // Only read accesses get the fallback; a write would itself be the dynamic declaration.
    if (classRef != null && fieldInstruction != null && fieldInstruction.getAccess().isRead()) {
      Collection<DynamicallyDeclaredField> dynamicFields = new ArrayList<>();

      // These holders are filled by processReachability, while every reachable assigning reference
      // is collected through the callback.
      final Ref<Boolean> definedHere = new Ref<>();
      final Ref<Boolean> undefinedHere = new Ref<>();
      PhpUndefinedFieldInspection.processReachability(
        classRef, getName(), fieldInstruction, definedHere, undefinedHere,
        reference -> dynamicFields.add(new DynamicallyDeclaredField(reference)));

      // A holder left null or false falls through to the empty list, so collected fields count
      // only when the field is known to be defined at this point.
      if (definedHere.get() == Boolean.TRUE) {
        return dynamicFields;
      }
    }

    return Collections.emptyList();
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    // Foo::class evaluates to the class name, so its type is string regardless of what the class
    // resolves to.
    PhpType type = isClassNameLiteral(this) ? PhpType.STRING : super.resolveLocalType();
    return type;
  }

  /**
   * True only when the name node is the class keyword; a reference with no name node gives false.
   */
  public static boolean isClassNameLiteral(@NotNull FieldReference reference) {
    return PsiUtilCore.getElementType(reference.getNameNode()) == PhpTokenTypes.kwCLASS;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpFieldReference(this);
  }

  /**
   * Named element with no declaration of its own, standing for a field created by assignment;
   * name, type, FQN and PSI navigation are all delegated to the assigning reference.
   */
  public static final class DynamicallyDeclaredField extends RenameableFakePsiElement implements PhpNamedElement {
    private final FieldReference myReference;

    private DynamicallyDeclaredField(FieldReference reference) {
      // The assigning reference's parent, usually the assignment, becomes this fake element's
      // parent.
      super(reference.getParent());
      myReference = reference;
    }

    @Override
    public @Nullable ASTNode getNameNode() {
      return myReference.getNameNode();
    }

    @Override
    public @NotNull @NlsSafe String getName() {
      // A nameless reference yields an empty string so the non-null contract holds.
      String result = StringUtil.notNullize(myReference.getName());
      return result;
    }

    @Override
    public @NotNull CharSequence getNameCS() {
      String result = getName();
      return result;
    }

    @Override
    public @Nullable PhpDocComment getDocComment() {
      return null;
    }

    @Override
    public void processDocs(Processor<PhpDocComment> processor) {
    }

    public @Nullable String getTypeName() {
      return PhpBundle.message("dynamically.declared.field");
    }

    @Override
    public Icon getIcon() {
      return PhpIcons.FIELD;
    }

    @Override
    public @NotNull @NlsSafe String getFQN() {
      String fqn = StringUtil.notNullize(myReference.getFQN());
      return fqn;
    }

    @Override
    public @NotNull @NlsSafe String getNamespaceName() {
      String namespaceName = myReference.getNamespaceName();
      return namespaceName;
    }

    @Override
    public boolean isDeprecated() {
      return false;
    }

    @Override
    public boolean isInternal() {
      return false;
    }

    @Override
    public @Nullable PsiElement getNameIdentifier() {
      // The name token's PSI, so rename and navigation target the identifier and not the whole
      // reference.
      ASTNode n = myReference.getNameNode();

      return (n != null) ? n.getPsi() : null;
    }

    @Override
    public @NotNull PhpType getType() {
      PhpType result = myReference.getType();
      return result;
    }

    @Override
    public @Nullable PhpPsiElement getFirstPsiChild() {
      return myReference.getFirstPsiChild();
    }

    @Override
    public @Nullable PhpPsiElement getNextPsiSibling() {
      return myReference.getNextPsiSibling();
    }

    @Override
    public @Nullable PhpPsiElement getPrevPsiSibling() {
      return myReference.getPrevPsiSibling();
    }

    @Override
    public int getTextOffset() {
      final PsiElement identifier = getNameIdentifier();
      // Points at the start of the name when there is one, else at the reference's own offset.
      return identifier != null ? identifier.getTextRange().getStartOffset() : myReference.getTextOffset();
    }

    public @Nullable String getLocationString() { return PhpPresentationUtil.getPresentablePathForFile(getContainingFile().getVirtualFile(), getProject()); }
  }

  @Override
  public ASTNode getNameNode() {
    // Only the last child can hold the name; a trailing Variable in ->$name or Foo::$$name means
    // the name is computed, so null is returned.
    final PsiElement last = this.getLastChild();

    // may be something like $this->${...}
    if (last instanceof Variable && (!isStatic() || last.getPrevSibling().getNode().getElementType().equals(PhpTokenTypes.DOLLAR))) {
      return null;
    } else if (last instanceof LeafPsiElement) {
      IElementType type = last.getNode().getElementType();
      // A leaf counts only if it is a name token; any other trailing leaf gives no name.
      return NAME_TOKENS.contains(type) ? last.getNode() : null;
    }

    final ASTNode node = last.getNode();

    // For a composite last child, a direct name token is preferred before falling back to the last
    // VARIABLE child.
    final ASTNode out = node.findChildByType(NAME_TOKENS);
    if (out != null) {
      return out;
    }
    return TreeUtil.findChildBackward(node, PhpStubElementTypes.VARIABLE);
  }

  @Override
  public String getName() {
    String name = super.getName();
    // Strips the $ of static property names, so Foo::$count gives "count"; names without $ are
    // returned unchanged.
    return name != null && name.length() > 0 && name.charAt(0) == '$' ? name.substring(1) : name;
  }

  @Override
  public CharSequence getNameCS() {
    CharSequence name = super.getNameCS();
    return name != null && name.length() > 0 && name.charAt(0) == '$' ? name.subSequence(1, name.length()) : name;
  }

  @Override
  public boolean isConstant() {
    // Reads the raw name, keeping the $, so Foo::BAR ("BAR") is a constant while Foo::$bar
    // ("$bar") is not; an empty name counts as constant and a null name does not.
    CharSequence name = super.getNameCS();
    return (name != null && (name.length() == 0 || name.charAt(0) != '$'));
  }

  @Override
  public Set<PhpNamedElement> resolveMember(@NotNull PhpClass clazz, boolean onlyExplicitResolve) {
    return resolveMemberImpl(this, clazz, onlyExplicitResolve);
  }

  public static Set<PhpNamedElement> resolveMemberImpl(MemberReference fieldReference, @NotNull PhpClass clazz, boolean onlyExplicitResolve) {
    // Any non-dynamic reference type (the :: form) is treated as static access.
    boolean isStatic = !fieldReference.getReferenceType().isDynamic();

    // Only a static reference can target a constant, so $obj->BAR is looked up as a property.
    final boolean forConst = ((fieldReference instanceof ClassConstantReference) ||
                        (fieldReference instanceof FieldReference && ((FieldReference) fieldReference).isConstant())) && isStatic;
    final Field f;
    if (!onlyExplicitResolve) {
      // Inherited members are searched unless only explicit resolution is requested, which limits
      // the lookup to the class's own fields.
      f = clazz.findFieldByName(fieldReference.getNameCS(), forConst);
    }
    else {
      f = clazz.findOwnFieldByName(fieldReference.getNameCS(), forConst);
    }
    if (f != null) {
      // The lookup can return a field of the wrong kind; for example $obj->count finding static
      // $count, or Foo::$x finding constant x, is rejected here.
      if (f.isConstant() != forConst) {
        return Collections.emptySet();
      }
      if (f.getModifier().isStatic() != isStatic) {
        return Collections.emptySet();
      }
      return Collections.singleton(f);
    }
    return Collections.emptySet();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    final ASTNode id = getNameNode();

    // Nothing is replaced when the reference has no name token or the name is unchanged.
    if (id != null && !newElementName.equals(getName())) {
      // Identifier names are rebuilt from a factory-made $this->newName reference; other name
      // tokens come from a factory-made variable, and only the name node of either is grafted in.
      final ASTNode nameIdentifier = id.getElementType() == PhpTokenTypes.IDENTIFIER ?
                                     PhpPsiElementFactory.createFieldReferenceUsingThis(getProject(), newElementName).getNameNode() :
                                     PhpPsiElementFactory.createVariable(getProject(), newElementName, true).getNameNode();
      assert nameIdentifier != null;
      id.getTreeParent().replaceChild(id, nameIdentifier);
    }
    return this;
  }

  @Override
  public boolean isWriteAccess() {
    return isWriteAccess(true);
  }

  /**
   * Climbs out of nested array accesses first, so $o->a[1][2] = 3 counts as a write to $o->a.
   */
  public boolean isWriteAccess(boolean global) {
    PsiElement initial = this;
    PsiElement parent = getParent();
    while (parent instanceof ArrayAccessExpression) {
      initial = parent;
      parent = parent.getParent();
    }

    if (VariableImpl.inMultiAssignment(parent)) {
      return true;
    }

    if (parent instanceof AssignmentExpression) {
      // Only the left side writes: in $o->a = 1 the climbed element is the variable, whereas in $x
      // = $o->a it is not.
      return ((AssignmentExpression) parent).getVariable() == initial;
    }

    // Increments and decrements such as ++$o->a or $o->a-- both read and write, and are reported
    // as writes.
    if (parent instanceof UnaryExpression && (
      PhpPsiUtil.isOfType(parent, PhpElementTypes.INFIX_WRITE_EXPRESSION) ||
      PhpPsiUtil.isOfType(parent, PhpElementTypes.POSTFIX_EXPRESSION)
    )) {
      return true;
    }

    // Otherwise it is a write only if passed to a by-reference parameter; the global flag is
    // handed through to that check unchanged.
    return PhpCodeInsightUtil.isPassByRefParameter(initial, global);
  }

  @Override
  protected PhpTypeSignatureKey getTypeSignatureKey() {
    return PhpTypeSignatureKey.FIELD;
  }
}
