/*
 * Converts PHP parameter PSI into stubs and back through a fixed binary layout. createStub
 * captures the name, flags, inferred type, default value text and type, declared type,
 * promoted-field state with its access index, deprecation info and language-level type map.
 * serialize writes these fields in one order and deserialize reads them back in that same order.
 * createPsi builds a PhpPromotedFieldParameterImpl for promoted-field parameters and a
 * ParameterImpl for all others.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtil;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpParameterElementType extends PhpStubElementType<PhpParameterStub, Parameter> {
  public PhpParameterElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Parameter createPsi(@NotNull PhpParameterStub stub) {
    return stub.isPromotedField() ? new PhpPromotedFieldParameterImpl(stub) : new ParameterImpl(stub);
  }

  @Override
  @NotNull
  public PhpParameterStub createStub(@NotNull Parameter psi, StubElement parentStub) {
    // The element must be a ParameterImpl for these casts. The promoted-field access is stored as
    // its position in PhpModifier.Access.values(), so the stored index depends on that enum's
    // declaration order and reordering the enum changes what existing stubs mean.
    return new PhpParameterStubImpl(parentStub, this, StringRef.fromString(psi.getName()), PhpParameterStubImpl.packFlags(psi),
                                    psi.getLocalType(), StringRef.fromString(psi.getDefaultValuePresentation()),
                                    ((ParameterImpl)psi).getDeclaredTypeWithPrimitiveTypesNotTransformed(),
                                    ((ParameterImpl)psi).getDefaultValueType(), psi.isPromotedField(),
                                    ArrayUtil.indexOf(PhpModifier.Access.values(), psi.getPromotedFieldAccess()),
                                    ((ParameterImpl)psi).getDeprecationInfo(), ParameterImpl.getLanguageLevelTypeMap((ParameterImpl)psi));
  }

  @Override
  public void serialize(@NotNull PhpParameterStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    dataStream.writeShort(stub.getFlags());
    writePhpType(dataStream, stub.getType());
    // The default value text sits between the inferred and declared types; deserialize reads it at
    // the same position.
    dataStream.writeName(stub.getDefaultValuePresentation());
    writePhpType(dataStream, stub.getDeclaredType());
    writePhpType(dataStream, stub.getDefaultValueType());
    final boolean isPromotedField = stub.isPromotedField();
    // The access index is written only for promoted fields, so this boolean must come first.
    // deserialize reads the int only when the boolean is true, which keeps both sides aligned.
    dataStream.writeBoolean(isPromotedField);
    if (isPromotedField) {
      dataStream.writeInt(stub.getPromotedFieldAccessIndex());
    }
    // Deprecation info is not part of PhpParameterStub, so the stub must be a PhpParameterStubImpl
    // here.
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(((PhpParameterStubImpl)stub).getDeprecationInfo(), dataStream);
    // The language-level type map is the last field, matching the final read in deserialize.
    writeLanguageTypeMap(stub.getLanguageTypeMap(), dataStream);
  }

  @Override
  @NotNull
  public PhpParameterStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef name = dataStream.readName();
    short flags = dataStream.readShort();
    PhpType type = readPhpType(dataStream);
    StringRef defaultValuePresentation = dataStream.readName();
    PhpType declaredType = readPhpType(dataStream);
    PhpType defaultValueType = readPhpType(dataStream);
    boolean isPromotedField = dataStream.readBoolean();
    // Non-promoted parameters have no index in the stream, so 1 is filled in without consuming any
    // bytes, and the following read still starts at the deprecation info.
    int promotedFieldAccessIndex = isPromotedField ? dataStream.readInt() : 1;
    PhpDeprecationAttributeOwner.PhpDeprecationInfo info = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(dataStream);
    PhpLanguageTypeMap map = readLanguageTypeMap(dataStream);
    return new PhpParameterStubImpl(parentStub, this, name, flags, type, defaultValuePresentation, declaredType, defaultValueType,
                                    isPromotedField, promotedFieldAccessIndex, info, map);
  }
}
