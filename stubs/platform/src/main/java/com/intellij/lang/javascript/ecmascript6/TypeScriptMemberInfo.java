// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;

/** A member an interface or base class asks for, with the element declaring it and how the class fails it. */
public final class TypeScriptMemberInfo {
  /** How a class fails a member. */
  public enum Kind {
    IMPLEMENTED, UNIMPLEMENTED, INCOMPATIBLE
  }

  private final JSRecordType.TypeMember myMember;
  private final PsiElement myElement;
  private final Kind myKind;

  private TypeScriptMemberInfo(JSRecordType.TypeMember member, PsiElement element, Kind kind) {
    myMember = member;
    myElement = element;
    myKind = kind;
  }

  public static TypeScriptMemberInfo create(JSRecordType.TypeMember member, PsiElement element) {
    return new TypeScriptMemberInfo(member, element, Kind.UNIMPLEMENTED);
  }

  public static TypeScriptMemberInfo create(JSRecordType.TypeMember member, PsiElement element, Kind kind) {
    return new TypeScriptMemberInfo(member, element, kind);
  }

  public JSRecordType.TypeMember getMember() {
    return myMember;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public Kind getKind() {
    return myKind;
  }
}
