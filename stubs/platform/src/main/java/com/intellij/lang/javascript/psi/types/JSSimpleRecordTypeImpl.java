// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;

/** A record type of properties only, as an object literal or a module's exports make. */
public class JSSimpleRecordTypeImpl extends JSRecordTypeImpl {
  public JSSimpleRecordTypeImpl(JSTypeSource source, List<? extends TypeMember> members) {
    super(source, members);
  }

  public List<PropertySignature> getProperties() {
    List<PropertySignature> properties = new ArrayList<>();
    for (TypeMember member : getTypeMembers()) if (member instanceof PropertySignature) properties.add((PropertySignature)member);
    return properties;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSSimpleRecordTypeImpl(source, getTypeMembers());
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    List<TypeMember> members = transformMembers(childTransform);
    return members == getTypeMembers() ? this : new JSSimpleRecordTypeImpl(getSource(), members);
  }
}
