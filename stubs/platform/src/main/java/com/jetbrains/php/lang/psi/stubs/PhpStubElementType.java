// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The base of PHP stub element types, with the writers and readers of the values PHP stubs keep. */
public abstract class PhpStubElementType<S extends StubElement<?>, P extends PsiElement> extends IStubElementType<S, P> {
  protected PhpStubElementType(String debugName) {
    super(debugName, PhpLanguage.INSTANCE);
  }

  protected static void writePhpType(StubOutputStream stream, PhpType type) throws IOException {
    writeStringArray(stream, type == null ? new String[0] : type.getTypes().toArray(new String[0]));
  }

  protected static PhpType readPhpType(StubInputStream stream) throws IOException {
    PhpType type = new PhpType();
    for (String t : readStringArray(stream)) type.add(t);
    return type;
  }

  protected static void writeStringArray(StubOutputStream stream, String[] array) throws IOException {
    stream.writeInt(array.length);
    for (String s : array) stream.writeName(s);
  }

  protected static String[] readStringArray(StubInputStream stream) throws IOException {
    String[] array = new String[stream.readInt()];
    for (int i = 0; i < array.length; i++) array[i] = StringRef.toString(stream.readName());
    return array;
  }

  /** Writes the map, or only that there is none. */
  protected static void writeLanguageTypeMap(PhpLanguageTypeMap map, StubOutputStream stream) throws IOException {
    stream.writeBoolean(map != null);
    if (map == null) return;
    stream.writeInt(map.getLanguageTypeMap().size());
    for (Map.Entry<String, PhpType> entry : map.getLanguageTypeMap().entrySet()) {
      stream.writeName(entry.getKey());
      writePhpType(stream, entry.getValue());
    }
    writePhpType(stream, map.getDefaultType());
  }

  protected static PhpLanguageTypeMap readLanguageTypeMap(StubInputStream stream) throws IOException {
    if (!stream.readBoolean()) return null;
    Map<String, PhpType> map = new LinkedHashMap<>();
    for (int count = stream.readInt(); count > 0; count--) map.put(StringRef.toString(stream.readName()), readPhpType(stream));
    return new PhpLanguageTypeMap(map, readPhpType(stream));
  }

  /** Records nothing in the stub indexes; element types whose stubs are found by name override this. */
  @Override
  public void indexStub(S stub, com.intellij.psi.stubs.IndexSink sink) {
  }
}
