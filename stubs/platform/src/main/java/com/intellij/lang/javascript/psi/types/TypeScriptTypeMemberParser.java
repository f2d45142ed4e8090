// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/** Makes record type members from declarations. */
public class TypeScriptTypeMemberParser {
  /** The member a member of an object type declares; null for members other than properties. */
  public static JSRecordType.TypeMember buildTypeMember(TypeScriptTypeMember member) {
    if (!(member instanceof TypeScriptPropertySignature)) return null;
    TypeScriptPropertySignature property = (TypeScriptPropertySignature)member;
    return new JSRecordTypeImpl.PropertySignatureImpl(property.getName(), property.getJSType(), property.isOptional(), false, property);
  }

  /** The member a class member declares, its type with the class's generic arguments applied. */
  public static JSRecordType.TypeMember buildTypeMemberFromElement(JSClass jsClass, JSNamedElement element, boolean isStatic, JSTypeSource source,
                                                                   JSTypeSubstitutor substitutor) {
    if (element.getName() == null) return null;
    JSType type = element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() : null;
    if (type != null && substitutor != null && !substitutor.isEmpty()) type = applySubstitutor(type, substitutor);
    boolean optional = element instanceof TypeScriptPropertySignature && ((TypeScriptPropertySignature)element).isOptional();
    return new JSRecordTypeImpl.PropertySignatureImpl(element.getName(), type, optional, false, element);
  }

  private static JSType applySubstitutor(JSType type, JSTypeSubstitutor substitutor) {
    return type.transformTypeHierarchy(nested -> {
      if (nested instanceof JSGenericParameterType) {
        JSType argument = substitutor.get(((JSGenericParameterType)nested).getGenericId());
        if (argument != null) return argument;
      }
      return nested;
    });
  }
}
