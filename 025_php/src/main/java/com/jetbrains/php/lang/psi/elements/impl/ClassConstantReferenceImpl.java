/*
 * Represents a reference to a class constant, such as Foo::BAR or Foo::class. The name is read
 * from a keyword or identifier child, and a leading '$' is stripped from it. Member lookup uses
 * the same routine as field references. A name of "class" in any letter case gives a string type,
 * and every other name goes through the inherited resolution keyed as a class constant.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassConstantReferenceImpl extends MemberReferenceImpl implements ClassConstantReference {
  /**
   * Keywords are accepted next to identifiers so that a reserved word used as the name, as in
   * Foo::class, is still found as the name node.
   */
  private static final TokenSet NN = TokenSet.orSet(PhpTokenTypes.tsKEYWORDS, TokenSet.create(PhpTokenTypes.IDENTIFIER));

  public ClassConstantReferenceImpl(ASTNode node) {
    super(node);
  }

  public boolean hasNullSafeDereference() {
    PhpExpression classReference = getClassReference();
    // True only when the qualifier is itself a member reference that uses null-safe dereference;
    // any other qualifier, or none, gives false.
    return classReference instanceof MemberReference memberReference && memberReference.hasNullSafeDereference();
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpClassConstantReference(this);
  }

  @Override
  public String getName() {
    String name = super.getName();

    // A null or empty name passes through unchanged, and "$X" becomes "X".
    if (name != null && name.length() > 0 && name.charAt(0) == '$') {
      name = name.substring(1);
    }

    return name;
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    return getNode().findChildByType(NN);
  }

  @Override
  public @Nullable String getFQN() {
    // Always throws, so callers must identify the constant through its type signature.
    throw new UnsupportedOperationException("Use #getSignature instead");
  }

  @Override
  public Set<PhpNamedElement> resolveMember(@NotNull PhpClass klass, boolean localOnly) {
    return FieldReferenceImpl.resolveMemberImpl(this, klass, localOnly);
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    //special case when type of class constant reference is a string, e.g: Foo::class
    return PhpLangUtil.equalsIgnoreCase("class", getName()) ? PhpType.STRING : super.resolveLocalType();
  }

  @Override
  protected PhpTypeSignatureKey getTypeSignatureKey() {
    return PhpTypeSignatureKey.CLASS_CONSTANT;
  }
}
