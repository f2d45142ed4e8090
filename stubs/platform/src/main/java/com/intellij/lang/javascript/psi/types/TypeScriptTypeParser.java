// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

import java.util.ArrayList;
import java.util.List;

/** Makes the types TypeScript declarations stand for. */
public class TypeScriptTypeParser {
  /** The record type of an instance of the class (or of the class itself, when static): its named members. */
  public static JSRecordType buildTypeFromClass(JSClass jsClass, boolean isStatic) {
    return buildTypeFromClass(jsClass, isStatic, false, false, false);
  }

  public static JSRecordType buildTypeFromClass(JSClass jsClass, boolean isStatic, boolean includePrivate, boolean includeAbstract,
                                                boolean includeConstructors) {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(jsClass, true);
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSElement member : jsClass.getMembers()) {
      if (!(member instanceof JSNamedElement)) continue;
      JSRecordType.TypeMember typeMember = TypeScriptTypeMemberParser.buildTypeMemberFromElement(jsClass, (JSNamedElement)member, isStatic, source, null);
      if (typeMember != null) members.add(typeMember);
    }
    return new JSRecordTypeImpl(source, members);
  }
}
