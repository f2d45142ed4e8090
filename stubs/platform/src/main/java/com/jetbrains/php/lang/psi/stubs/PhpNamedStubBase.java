// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** The fields every named PHP stub keeps; subclasses use the low bits of the flags, the doc-comment bit is 0x1000. */
public abstract class PhpNamedStubBase<T extends PhpNamedElement> extends StubBase<T> implements PhpNamedStub<T> {
  private static final short HAS_DOC_COMMENT = 0x1000;

  protected final short myFlags;
  private final StringRef myName;
  private final PhpType myType;
  private final StringRef myDeprecatedSince;

  protected PhpNamedStubBase(StubElement parent, IStubElementType elementType, StringRef name, PhpType type, short flags,
                             StringRef deprecatedSinceRef) {
    super(parent, elementType);
    myName = name;
    myType = type == null ? PhpType.EMPTY : type;
    myFlags = flags;
    myDeprecatedSince = deprecatedSinceRef;
  }

  /** The flag bits that tell whether the element has a doc comment. */
  public static short packDocCommentPresence(PhpNamedElement psi) {
    return psi.getDocComment() != null ? HAS_DOC_COMMENT : 0;
  }

  public boolean hasDocComment() {
    return (myFlags & HAS_DOC_COMMENT) != 0;
  }

  @Override
  public String getName() {
    return StringRef.toString(myName);
  }

  @Override
  public short getFlags() {
    return myFlags;
  }

  @Override
  public PhpType getType() {
    return myType;
  }

  /** Elements with a declared type keep it in their own stub; the others have none. */
  @Override
  public PhpType getDeclaredType() {
    return PhpType.EMPTY;
  }

  @Override
  public String getDeprecatedSinceVersion() {
    return StringRef.toString(myDeprecatedSince);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getName() + ")";
  }
}
