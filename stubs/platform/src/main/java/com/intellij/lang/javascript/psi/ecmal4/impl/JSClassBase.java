// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of class PSI: the name is the identifier child, an {@code interface} keyword child makes an interface, and
 * the extends and implements lists name the super classes and interfaces, which resolve by qualified name.
 */
public abstract class JSClassBase extends JSStubElementImpl<StubElement> implements JSClass {
  protected JSClassBase(ASTNode node) {
    super(node);
  }

  protected JSClassBase(StubElement stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The identifier node that names the class itself. */
  public static ASTNode findOwnNameIdentifier(ASTNode node) {
    return node.findChildByType(JSTokenTypes.IDENTIFIER);
  }

  @Override
  public boolean isInterface() {
    return findChildByType(JSTokenTypes.INTERFACE_KEYWORD) != null;
  }

  @Override
  public String getQualifiedName() {
    String name = getName();
    JSQualifiedName namespace = getNamespace();
    return namespace == null || name == null ? name : namespace.getQualifiedName() + "." + name;
  }

  /** The names written in the extends and implements lists. */
  public List<String> getSuperClassNames() {
    List<String> names = new ArrayList<>(getReferenceTexts(ES6ElementTypes.EXTENDS_LIST));
    names.addAll(getReferenceTexts(ES6ElementTypes.IMPLEMENTS_LIST));
    return names;
  }

  private List<String> getReferenceTexts(com.intellij.psi.tree.IElementType listType) {
    PsiElement list = findChildByType(listType);
    return list instanceof ES6ReferenceListImpl ? ((ES6ReferenceListImpl)list).getReferenceTexts() : List.of();
  }

  private JSClass[] resolve(List<String> names) {
    if (names.isEmpty() || getProject() == null) return JSClass.EMPTY_ARRAY;
    List<JSClass> result = new ArrayList<>();
    GlobalSearchScope scope = GlobalSearchScope.allScope(getProject());
    for (String name : names) result.addAll(JSClassResolver.getInstance().findClassesByQName(name, scope));
    return result.toArray(JSClass.EMPTY_ARRAY);
  }

  @Override
  public JSClass[] getSuperClasses() {
    return resolve(getReferenceTexts(ES6ElementTypes.EXTENDS_LIST));
  }

  @Override
  public JSClass[] getImplementedInterfaces() {
    return resolve(getReferenceTexts(ES6ElementTypes.IMPLEMENTS_LIST));
  }

  @Override
  public List<JSElement> getMembers() {
    List<JSElement> members = new ArrayList<>();
    for (PsiElement child : getChildren()) if (child instanceof JSPsiElementBase) members.add((JSElement)child);
    return members;
  }

  @Override
  public JSFunction[] getFunctions() {
    List<JSFunction> functions = new ArrayList<>();
    for (JSElement member : getMembers()) if (member instanceof JSFunction) functions.add((JSFunction)member);
    return functions.toArray(new JSFunction[0]);
  }

  @Override
  public JSType getJSType() {
    return new JSTypeImpl(JSTypeSourceFactory.createTypeSource(this, true), getQualifiedName(), JSTypeContext.INSTANCE);
  }

  @Override
  public JSType getStaticJSType() {
    return new JSTypeImpl(JSTypeSourceFactory.createTypeSource(this, true), getQualifiedName(), JSTypeContext.STATIC);
  }

  /** The namespace the class declares: its name, not its qualified name, whose namespace a subclass may read from this. */
  @Override
  public JSNamespace getJSNamespace() {
    return new JSTypeImpl(JSTypeSourceFactory.createTypeSource(this, true), getName(), JSTypeContext.STATIC);
  }
}
