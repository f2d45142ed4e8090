// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;

/** An element that a Deprecated attribute may mark. */
public interface PhpDeprecationAttributeOwner extends PhpAttributesOwner {
  PhpDeprecationInfo getDeprecationInfo();

  /** What a Deprecated attribute says: since when, why, and what to write instead; each may be missing. */
  final class PhpDeprecationInfo {
    private final String mySince;
    private final String myReason;
    private final String myReplaceWith;

    public PhpDeprecationInfo(String since, String reason, String replaceWith) {
      mySince = since;
      myReason = reason;
      myReplaceWith = replaceWith;
    }

    public String getSince() {
      return mySince;
    }

    public String getReason() {
      return myReason;
    }

    public String getReplaceWith() {
      return myReplaceWith;
    }

    /** Writes the info, or only that there is none. */
    public static void write(PhpDeprecationInfo info, StubOutputStream stream) throws IOException {
      stream.writeBoolean(info != null);
      if (info == null) return;
      stream.writeName(info.mySince);
      stream.writeName(info.myReason);
      stream.writeName(info.myReplaceWith);
    }

    public static PhpDeprecationInfo read(StubInputStream stream) throws IOException {
      if (!stream.readBoolean()) return null;
      String since = StringRef.toString(stream.readName());
      String reason = StringRef.toString(stream.readName());
      return new PhpDeprecationInfo(since, reason, StringRef.toString(stream.readName()));
    }
  }
}
