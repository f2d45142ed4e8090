// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** An object type made of a list of members. */
public class JSRecordTypeImpl extends JSTypeBaseImpl implements JSRecordType, JSType.CompositeStructure {
  private final List<TypeMember> myMembers;

  public JSRecordTypeImpl(JSTypeSource source, List<? extends TypeMember> members) {
    super(source);
    myMembers = List.copyOf(members);
  }

  @Override
  public List<TypeMember> getTypeMembers() {
    return myMembers;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSRecordTypeImpl(source, myMembers);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    List<TypeMember> members = transformMembers(childTransform);
    return members == myMembers ? this : new JSRecordTypeImpl(getSource(), members);
  }

  protected final List<TypeMember> transformMembers(Function<? super JSType, ? extends JSType> childTransform) {
    boolean changed = false;
    List<TypeMember> members = new ArrayList<>(myMembers.size());
    for (TypeMember member : myMembers) {
      TypeMember newMember = member;
      if (member instanceof PropertySignatureImpl && ((PropertySignatureImpl)member).getJSType() != null) {
        PropertySignatureImpl property = (PropertySignatureImpl)member;
        JSType type = property.getJSType().transformTypeHierarchy(childTransform);
        if (type != property.getJSType()) newMember = property.withType(type);
      }
      else if (member instanceof IndexSignatureImpl) {
        IndexSignatureImpl indexer = (IndexSignatureImpl)member;
        JSType type = indexer.getMemberType().transformTypeHierarchy(childTransform);
        if (type != indexer.getMemberType()) newMember = new IndexSignatureImpl(indexer.getIndexSignatureKind(), type, indexer.getMemberSource());
      }
      changed |= newMember != member;
      members.add(newMember);
    }
    return changed ? members : myMembers;
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    // The substitution context goes unused and member types pass through an identity transform, so
    // this stub puts no substituted types into properties or index signatures, unlike the platform
    // class, where substituting string for T in {a: T} gives {a: string}.
    List<TypeMember> members = transformMembers(type -> type);
    return members == myMembers ? this : new JSRecordTypeImpl(getSource(), members);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myMembers.equals(((JSRecordTypeImpl)type).myMembers);
  }

  @Override
  protected int hashCodeImpl() {
    return myMembers.hashCode();
  }

  /** A record fits when it has each property this one requires, of a type that fits. */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    if (!(elementType instanceof JSRecordType)) return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    for (TypeMember member : myMembers) {
      if (!(member instanceof PropertySignature)) continue;
      PropertySignature property = (PropertySignature)member;
      PropertySignature other = ((JSRecordType)elementType).findPropertySignature(property.getMemberName());
      if (other == null) {
        if (!property.isOptional()) return false;
      }
      else if (property.getJSType() != null && !property.getJSType().isDirectlyAssignableType(other.getJSType(), processingContext)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected JSRecordType asRecordTypeNoCache() {
    return this;
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("{");
    String separator = "";
    for (TypeMember member : myMembers) {
      builder.append(separator);
      separator = ", ";
      if (member instanceof PropertySignature) {
        PropertySignature property = (PropertySignature)member;
        builder.append(property.getMemberName()).append(property.isOptional() ? "?: " : ": ");
        if (property.getJSType() == null) builder.append("any");
        else builder.append(property.getJSType(), format);
      }
      else if (member instanceof IndexSignature) {
        IndexSignature indexer = (IndexSignature)member;
        builder.append(indexer.getIndexSignatureKind() == IndexSignatureKind.NUMERIC ? "[key: number]: " : "[key: string]: ");
        builder.append(indexer.getMemberType(), format);
      }
    }
    builder.append("}");
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    for (TypeMember member : myMembers) {
      JSType type = member instanceof PropertySignature ? ((PropertySignature)member).getJSType()
                    : member instanceof IndexSignature ? ((IndexSignature)member).getMemberType() : null;
      if (type != null) type.accept(visitor);
    }
  }

  /** A property with its name, type and flags. */
  public static class PropertySignatureImpl implements PropertySignature {
    private final String myName;
    private final JSType myType;
    private final boolean myOptional;
    private final boolean myConst;
    private final MemberSource mySource;

    public PropertySignatureImpl(String name, JSType type, boolean optional, boolean isConst, MemberSource source) {
      myName = name;
      myType = type;
      myOptional = optional;
      myConst = isConst;
      mySource = source;
    }

    public PropertySignatureImpl(String name, JSType type, boolean optional, boolean isConst, PsiElement source) {
      this(name, type, optional, isConst, new MemberSource(source));
    }

    public PropertySignatureImpl(String name, JSType type, boolean optional, boolean isConst) {
      this(name, type, optional, isConst, MemberSource.EMPTY);
    }

    PropertySignatureImpl withType(JSType type) {
      return new PropertySignatureImpl(myName, type, myOptional, myConst, mySource);
    }

    @Override
    public TypeMember copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
      if (myType == null) return this;
      JSType type = myType.transformTypeHierarchy(childTransform);
      return type == myType ? this : withType(type);
    }

    @Override
    public String getMemberName() {
      return myName;
    }

    @Override
    public JSType getJSType() {
      return myType;
    }

    @Override
    public boolean isOptional() {
      return myOptional;
    }

    @Override
    public boolean isConst() {
      return myConst;
    }

    @Override
    public MemberSource getMemberSource() {
      return mySource;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof PropertySignatureImpl)) return false;
      PropertySignatureImpl other = (PropertySignatureImpl)o;
      return myName.equals(other.myName) && Objects.equals(myType, other.myType) && myOptional == other.myOptional && myConst == other.myConst;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName, myType, myOptional, myConst);
    }
  }

  /** An index signature: the type of the values under keys of a kind. */
  public static class IndexSignatureImpl implements IndexSignature {
    private final IndexSignatureKind myKind;
    private final JSType myType;
    private final MemberSource mySource;

    public IndexSignatureImpl(IndexSignatureKind kind, JSType type, MemberSource source) {
      myKind = kind;
      myType = type;
      mySource = source;
    }

    @Override
    public IndexSignatureKind getIndexSignatureKind() {
      return myKind;
    }

    @Override
    public JSType getMemberType() {
      return myType;
    }

    @Override
    public MemberSource getMemberSource() {
      return mySource;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof IndexSignatureImpl && myKind == ((IndexSignatureImpl)o).myKind && Objects.equals(myType, ((IndexSignatureImpl)o).myType);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myKind, myType);
    }
  }
}
