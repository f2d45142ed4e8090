// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.List;

/** An object type: its properties, methods and index signatures. */
public interface JSRecordType extends JSType {
  /** The kind of key an index signature takes. */
  enum IndexSignatureKind {
    STRING, NUMERIC, SYMBOL
  }

  /** The elements a member is declared by; empty for a member made up by the type system. */
  final class MemberSource {
    public static final MemberSource EMPTY = new MemberSource(null);
    private final PsiElement myElement;

    public MemberSource(PsiElement element) {
      myElement = element;
    }

    public boolean isEmpty() {
      return myElement == null;
    }

    public PsiElement getSingleElement() {
      return myElement;
    }
  }

  interface TypeMember {
    MemberSource getMemberSource();

    default boolean isEquivalentTo(TypeMember member, ProcessingContext context, boolean allowResolve) {
      return equals(member);
    }

    /** The member with its types transformed; this member when none changed. */
    default TypeMember copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
      return this;
    }
  }

  interface PropertySignature extends TypeMember {
    String getMemberName();

    JSType getJSType();

    boolean isOptional();

    boolean isConst();

    default JSAttributeList.AccessType getAccessType() {
      return JSAttributeList.AccessType.PUBLIC;
    }
  }

  interface IndexSignature extends TypeMember {
    IndexSignatureKind getIndexSignatureKind();

    JSType getMemberType();
  }

  List<TypeMember> getTypeMembers();

  default PropertySignature findPropertySignature(String name) {
    for (TypeMember member : getTypeMembers()) {
      if (member instanceof PropertySignature && name.equals(((PropertySignature)member).getMemberName())) return (PropertySignature)member;
    }
    return null;
  }

  default boolean hasProperty(String name) {
    return findPropertySignature(name) != null;
  }

  default IndexSignature findIndexer(IndexSignatureKind kind) {
    for (TypeMember member : getTypeMembers()) {
      if (member instanceof IndexSignature && ((IndexSignature)member).getIndexSignatureKind() == kind) return (IndexSignature)member;
    }
    return null;
  }
}
