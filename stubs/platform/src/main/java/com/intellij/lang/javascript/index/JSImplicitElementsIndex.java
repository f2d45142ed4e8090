// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.ID;

import java.util.Collection;

/** The implicit elements of files by name, as proxies that point at an offset of their file. */
public final class JSImplicitElementsIndex {
  public static final ID<String, Collection<JSElementProxy>> INDEX_ID = ID.create("js.implicit.elements");

  private JSImplicitElementsIndex() {
  }

  /** An implicit element as the index keeps it: its name, kind, type text and offset. */
  public static final class JSElementProxy {
    private final String myName;
    private final JSImplicitElement.Type myType;
    private final String myTypeString;
    private final int myOffset;
    private final String myUserString;

    public JSElementProxy(String name, JSImplicitElement.Type type, String typeString, int offset, String userString) {
      myName = name;
      myType = type;
      myTypeString = typeString;
      myOffset = offset;
      myUserString = userString;
    }

    public JSOffsetBasedImplicitElement toOffsetBasedImplicitElement(PsiFile file) {
      JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(myName, file).setType(myType).setTypeString(myTypeString);
      return new JSOffsetBasedImplicitElement(builder, file, myOffset, myUserString);
    }
  }
}
