/*
 * Holds the stored data of one PHP method. The name, flags and type go to PhpMemberStubImpl, and
 * this class adds doc exceptions, the declared type, deprecation info and optional language-level
 * bounds. All modifiers live in one short built by packFlags, and each isX getter tests a single
 * bit of it, so the bit set in packFlags and the mask in the matching getter must stay identical.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodStubImpl extends PhpMemberStubImpl<Method> implements PhpMethodStub, PhpAvailableInLanguageLevelRangeElement {
  /**
   * Exception names from the method's doc comment, returned by getDocExceptions exactly as the
   * constructor received them.
   */
  private final Collection<String> myDocExceptions;
  private final PhpType myDeclaredType;
  @Nullable private final PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;
  /**
   * Null when no lower language-level bound was recorded; getAvailableInLanguageLevelFrom then
   * returns null instead of a string.
   */
  @Nullable private final StringRef myLanguageLevelFrom;
  @Nullable private final StringRef myLanguageLevelTo;

  public PhpMethodStubImpl(StubElement parent,
                           @NotNull IStubElementType elementType,
                           StringRef name,
                           short flags,
                           PhpType type,
                           @NotNull Collection<String> docExceptions,
                           StringRef deprecatedSinceRef,
                           PhpType declaredType, @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo,
                           @Nullable StringRef languageLevelFrom, @Nullable StringRef languageLevelTo) {
    super(parent, elementType, name, flags, deprecatedSinceRef, type);
    myDocExceptions = docExceptions;
    myDeclaredType = declaredType;
    myDeprecationInfo = deprecationInfo;
    myLanguageLevelFrom = languageLevelFrom;
    myLanguageLevelTo = languageLevelTo;
  }

  @Override
  public boolean isStatic() {
    return (myFlags & 0x01) != 0;
  }

  @Override
  public boolean isFinal() {
    return (myFlags & 0x04) != 0;
  }

  @Override
  public boolean isAbstract() {
    return (myFlags & 0x02) != 0;
  }

  @Override
  public boolean isPrivate() {
    // Private and protected each have their own bit. A method with neither bit set reports false
    // from both getters, because no bit exists for other access levels.
    return (myFlags & 0x08) != 0;
  }

  @Override
  public boolean isProtected() {
    return (myFlags & 0x10) != 0;
  }

  @Override
  public boolean isReturningByReference() {
    // Bit 0x20 sits above the access bits, between them and the internal bit 0x4000 that packFlags
    // also sets.
    return (myFlags & 0x20) != 0;
  }

  @Override
  @Nullable
  public PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return myDeprecationInfo;
  }

  @Override
  @NotNull
  public PhpType getDeclaredType() {
    return myDeclaredType;
  }

  @NotNull
  @Override
  public Collection<String> getDocExceptions() {
    return myDocExceptions;
  }

  @Nullable
  @Override
  public String getAvailableInLanguageLevelFrom() {
    return myLanguageLevelFrom != null ? myLanguageLevelFrom.getString() : null;
  }

  @Nullable
  @Override
  public String getAvailableInLanguageLevelTo() {
    return myLanguageLevelTo != null ? myLanguageLevelTo.getString() : null;
  }

  /**
   * Starts from the doc-comment bits returned by packDocCommentPresence and ORs in one bit per
   * modifier. For example, a static private method adds 0x01 | 0x08 = 0x09. Any new bit must not
   * collide with the bits packDocCommentPresence uses.
   */
  public static short packFlags(final @NotNull Method psi) {
    short f = packDocCommentPresence(psi);
    if (psi.isStatic()) f |= 0x01;
    if (psi.isAbstract()) f |= 0x02;
    if (psi.isFinal()) f |= 0x04;
    if (psi.getAccess() == PhpModifier.Access.PRIVATE) f |= 0x08;
    if (psi.getAccess() == PhpModifier.Access.PROTECTED) f |= 0x10;
    if (psi.isInternal()) f |= 0x4000;
    if (psi.isReturningByReference()) f |= 0x20;

    return f;
  }
}
