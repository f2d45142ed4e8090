/*
 * Converts PHP method PSI into compact stubs and back, stores them in a fixed binary layout and
 * indexes them by name. createStub copies the method's name, packed flags, inferred and declared
 * types, doc exceptions, deprecation data and language-level bounds into a PhpMethodStubImpl.
 * serialize writes those fields in one order, and deserialize must read them back in exactly that
 * order to rebuild an equal stub. createPsi wraps a stub in a MethodImpl, and indexStub records
 * each named method in PhpMethodIndex under its lower-cased name.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodIndex;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class PhpMethodElementType extends PhpStubElementType<PhpMethodStub, Method> {
  public PhpMethodElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Method createPsi(@NotNull PhpMethodStub stub) {
    return new MethodImpl(stub);
  }

  @Override
  @NotNull
  public PhpMethodStub createStub(@NotNull Method psi, StubElement parentStub) {
    // The element must be a MethodImpl, because deprecation info and both language-level bounds
    // are read through casts; any other Method implementation fails with ClassCastException. Flags
    // come from PhpMethodStubImpl.packFlags so that the stub's modifier getters can decode them.
    return new PhpMethodStubImpl(parentStub, this, StringRef.fromString(psi.getName()), PhpMethodStubImpl.packFlags(psi),
                                 psi.getLocalType(false), psi.getDocExceptions(),
                                 StringRef.fromString(PhpNamedElementImpl.getDeprecatedSinceVersion(psi)), psi.getDeclaredType(),
                                 ((MethodImpl)psi).getDeprecationInfo(),
                                 StringRef.fromString(((MethodImpl)psi).getAvailableInLanguageLevelFrom()),
                                 StringRef.fromString(((MethodImpl)psi).getAvailableInLanguageLevelTo()));
  }

  @Override
  public void serialize(@NotNull PhpMethodStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    // This field order is the stored format. Each write here pairs with one read in deserialize,
    // so adding, removing or reordering a field on one side only misreads every field that follows
    // it.
    dataStream.writeName(stub.getName());
    dataStream.writeShort(stub.getFlags());
    writePhpType(dataStream, stub.getType());
    writePhpType(dataStream, stub.getDeclaredType());
    // Doc exceptions are stored as a plain string array; deserialize wraps the array with
    // Arrays.asList, so the restored collection is fixed-size.
    writeStringArray(dataStream, ArrayUtilRt.toStringArray(stub.getDocExceptions()));
    dataStream.writeName(stub.getDeprecatedSinceVersion());
    PhpDeprecationAttributeOwner.PhpDeprecationInfo.write(stub.getDeprecationInfo(), dataStream);
    // The language-level bounds are not part of PhpMethodStub, so the stub must be a
    // PhpMethodStubImpl here.
    dataStream.writeName(((PhpMethodStubImpl)stub).getAvailableInLanguageLevelFrom());
    dataStream.writeName(((PhpMethodStubImpl)stub).getAvailableInLanguageLevelTo());
  }

  @Override
  @NotNull
  public PhpMethodStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef name = dataStream.readName();
    short flags = dataStream.readShort();
    PhpType type = readPhpType(dataStream);
    PhpType declType = readPhpType(dataStream);
    String[] docExceptions = readStringArray(dataStream);
    StringRef deprecatedSinceRef = dataStream.readName();
    PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo = PhpDeprecationAttributeOwner.PhpDeprecationInfo.read(dataStream);
    StringRef availableFrom = dataStream.readName();
    StringRef availableTo = dataStream.readName();
    // In the stream the declared type comes right after the inferred type, but the constructor
    // takes it after deprecatedSinceRef, so the arguments are reordered here.
    return new PhpMethodStubImpl(parentStub, this, name, flags, type, Arrays.asList(docExceptions), deprecatedSinceRef, declType,
                                 deprecationInfo, availableFrom, availableTo);
  }

  @Override
  public void indexStub(@NotNull PhpMethodStub stub, @NotNull IndexSink sink) {
    String shortName = stub.getName();
    if (shortName != null) {
      // Keys are lower-cased, so getFoo is indexed as getfoo and a lookup must lower-case the
      // queried name to find it; a stub with a null name gets no index entry.
      sink.occurrence(PhpMethodIndex.KEY, StringUtil.toLowerCase(shortName));
    }
  }
}
