// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/** A type named by a qualified name; resolving it finds the classes of that name. */
public class JSTypeImpl extends JSTypeBaseImpl implements JSNamedType, JSResolvableType {
  private final String myName;
  private final JSTypeContext myContext;

  public JSTypeImpl(JSTypeSource source, String name, JSTypeContext context) {
    super(source);
    myName = name;
    myContext = context;
  }

  /** The call signatures of a named type: the stand-in's record types carry none. */
  public static Stream<JSType> getFunctionTypesForNamedType(JSType type, ProcessingContext context, boolean newCallSignatures) {
    return Stream.empty();
  }

  /** The type with the defaults of its generic parameters filled in; a plain named type has none. */
  public static JSType expandDefaultGenericsForSingleType(JSType type) {
    return type;
  }

  /** The same with the arguments written and the declarations the type resolves to; the stand-in's declarations have no defaults. */
  public static JSType expandDefaultGenericsForSingleType(JSType type, List<JSType> arguments, List<? extends PsiElement> declarations) {
    return arguments.isEmpty() ? type : new JSGenericTypeImpl(type.getSource(), type, arguments);
  }

  @Override
  public JSQualifiedName getQualifiedName() {
    return JSQualifiedNameImpl.fromQualifiedName(myName);
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public JSTypeContext getTypeContext() {
    return myContext;
  }

  @Override
  public JSNamespace copyWithTypeContext(JSTypeContext typeContext) {
    return typeContext == myContext ? this : new JSTypeImpl(getSource(), myName, typeContext);
  }

  /** The type a JSDoc typedef of the name stands for; the stand-in knows no typedefs. */
  public JSType getJSTypedef() {
    return null;
  }

  @Override
  public JSResolvedTypeInfo resolveType() {
    PsiElement element = getSourceElement();
    if (element == null || element.getProject() == null) return new JSResolvedTypeInfo(List.of(), false);
    List<JSClass> classes = JSClassResolver.getInstance().findClassesByQName(myName, GlobalSearchScope.allScope(element.getProject()));
    return new JSResolvedTypeInfo(classes, false);
  }

  @Override
  public PsiElement resolveClass() {
    List<JSClass> classes = resolveType().getDeclarationsOfType(JSClass.class);
    return classes.isEmpty() ? null : classes.get(0);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSTypeImpl(source, myName, myContext);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myName.equals(((JSTypeImpl)type).myName) && myContext == ((JSTypeImpl)type).myContext;
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myName, myContext);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myContext == JSTypeContext.STATIC ? "typeof " + myName : myName);
  }
}
