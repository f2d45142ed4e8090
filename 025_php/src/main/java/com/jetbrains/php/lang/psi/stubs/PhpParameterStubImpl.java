/*
 * Holds the stored data of one PHP parameter. The name, type and flags go to PhpNamedStubBase, and
 * this class adds the default value text and type, the declared type, promoted-field state with
 * its access index, deprecation info and a language-level type map. Pass-by-reference, optional
 * and variadic are each one bit of the flags short built by packFlags and decoded by the matching
 * getter.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterStubImpl extends PhpNamedStubBase<Parameter> implements PhpParameterStub, PhpDeprecationInfoOwnerStub {
  /**
   * These low bits are ORed onto the bits from packDocCommentPresence, so they must stay distinct
   * from those bits.
   */
  private static final int PASS_BY_REF = 0x01;
  private static final int OPTIONAL = 0x02;
  private static final int VARIADIC = 0x04;

  private final StringRef myDefaultValuePresentation;
  private final PhpType myDeclaredType;
  private final PhpType myDefaultValueType;
  private final boolean myPromotedField;
  /**
   * Position in PhpModifier.Access.values() as computed by the element type; for non-promoted
   * parameters deserialize supplies 1.
   */
  private final int myPromotedFieldAccessIndex;
  private final PhpDeprecationAttributeOwner.PhpDeprecationInfo myDeprecationInfo;
  private final PhpLanguageTypeMap myLanguageTypeMap;

  public PhpParameterStubImpl(StubElement parent,
                              @NotNull IStubElementType elementType,
                              StringRef name,
                              short flags,
                              PhpType type,
                              @Nullable StringRef defaultValuePresentation,
                              PhpType declaredType,
                              PhpType defaultValueType,
                              boolean promotedField,
                              int promotedFieldAccessIndex,
                              PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo,
                              PhpLanguageTypeMap languageTypeMap) {
    super(parent, elementType, name, type, flags, null);
    myDefaultValuePresentation = defaultValuePresentation;
    myDeclaredType = declaredType;
    myDefaultValueType = defaultValueType;
    myPromotedField = promotedField;
    myPromotedFieldAccessIndex = promotedFieldAccessIndex;
    myDeprecationInfo = deprecationInfo;
    myLanguageTypeMap = languageTypeMap;
  }

  @Override
  public boolean isPassByRef() {
	  return (myFlags & PASS_BY_REF) != 0;
  }

  @Override
  public boolean isOptional() {
	  return (myFlags & OPTIONAL) != 0;
  }

  @Override
  public boolean isVariadic() {
	  return (myFlags & VARIADIC) != 0;
  }

  @Override
  @Nullable
  public String getDefaultValuePresentation() {
    // Stored as a StringRef so that serialize can write it with writeName; a null reference yields
    // null here.
    return myDefaultValuePresentation != null ? myDefaultValuePresentation.getString() : null;
  }

  @Override
  public boolean isPromotedField() {
    return myPromotedField;
  }

  @Override
  public int getPromotedFieldAccessIndex() {
    return myPromotedFieldAccessIndex;
  }

  @Override
  public PhpType getDefaultValueType() {
    return myDefaultValueType;
  }

  @NotNull
  @Override
  public PhpType getDeclaredType() {
    return myDeclaredType;
  }

  @Override
  @Nullable
  public PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return myDeprecationInfo;
  }

  @Override
  @Nullable
  public PhpLanguageTypeMap getLanguageTypeMap() {
    return myLanguageTypeMap;
  }

  /**
   * Each property adds its own bit on top of the doc-comment bits. For example, an optional
   * variadic parameter gets 0x02 | 0x04 = 0x06, and isPassByRef stays false because bit 0x01 is
   * clear.
   */
  public static short packFlags(@NotNull Parameter psi) {
    short f = packDocCommentPresence(psi);
    if (psi.isPassByRef()) f |= PASS_BY_REF;
    if (psi.isOptional()) f |= OPTIONAL;
    if (psi.isVariadic()) f |= VARIADIC;
    return f;
  }
}
