// Stand-in of the host's API, written from this project's callers.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * PSI made either from a tree node, whose children it takes over, or from a stub, in which case it has no children
 * and answers from the stub; its parent is then the PSI of the parent stub.
 */
public class StubBasedPsiElementBase<T extends StubElement> extends CompositePsiElement {
  private final T myStub;

  public StubBasedPsiElementBase(ASTNode node) {
    super(node.getElementType());
    myStub = null;
    PsiElement nodePsi = node.getPsi();
    // Unlike the platform's class, which just keeps the node it is given, this stub copies the
    // children of the node's own PSI into itself and then takes that PSI's place under its parent.
    if (nodePsi instanceof CompositePsiElement && nodePsi != this) {
      List<PsiElement> children = new ArrayList<>();
      for (PsiElement child = nodePsi.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
      addChildren(children.toArray(PsiElement.EMPTY_ARRAY));
      if (nodePsi.getParent() instanceof CompositePsiElement) ((CompositePsiElement)nodePsi.getParent()).replaceChild(nodePsi, this);
    }
  }

  @SuppressWarnings("unchecked")
  public StubBasedPsiElementBase(T stub, IStubElementType nodeType) {
    super(nodeType);
    myStub = stub;
    if (stub instanceof StubBase) ((StubBase<PsiElement>)stub).setPsi(this);
  }

  /** The stub this PSI stands on; null for PSI of a tree. */
  public T getStub() {
    // The platform gives null here once the file's tree has been loaded; this stub gives the stub
    // passed to the constructor for the element's whole life.
    return myStub;
  }

  public T getGreenStub() {
    return myStub;
  }

  @Override
  public PsiElement getParent() {
    if (myStub != null && myStub.getParentStub() != null) return myStub.getParentStub().getPsi();
    return super.getParent();
  }

  public PsiElement getParentByStub() {
    return getParent();
  }

  public <S extends StubElement, Psi extends PsiElement> Psi[] getStubOrPsiChildren(IElementType type, ArrayFactory<? extends Psi> factory) {
    return getStubOrPsiChildren(TokenSet.create(type), factory);
  }

  @SuppressWarnings("unchecked")
  public <Psi extends PsiElement> Psi[] getStubOrPsiChildren(TokenSet types, ArrayFactory<? extends Psi> factory) {
    List<Psi> result = new ArrayList<>();
    if (myStub != null) {
      for (Object child : myStub.getChildrenStubs()) {
        StubElement<?> childStub = (StubElement<?>)child;
        if (types.contains(childStub.getStubType())) result.add((Psi)childStub.getPsi());
      }
    }
    else {
      for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNode() != null && types.contains(child.getNode().getElementType())) result.add((Psi)child);
      }
    }
    return result.toArray(factory.create(result.size()));
  }

  @SuppressWarnings("unchecked")
  public <Psi extends PsiElement> Psi getStubOrPsiChild(IElementType type) {
    Psi[] children = getStubOrPsiChildren(type, count -> (Psi[])new PsiElement[count]);
    return children.length == 0 ? null : children[0];
  }

  public PsiElement findChildByType(IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  public PsiElement findChildByType(TokenSet types) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() != null && types.contains(child.getNode().getElementType())) return child;
    }
    return null;
  }

  public PsiElement[] findChildrenByType(TokenSet types) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() != null && types.contains(child.getNode().getElementType())) result.add(child);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  public <C> C findChildByClass(Class<C> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) return aClass.cast(child);
    return null;
  }

  /** The nearest ancestor of the class, through the stub tree where this PSI stands on a stub. */
  public <E extends PsiElement> E getStubOrPsiParentOfType(Class<E> parentClass) {
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parentClass.isInstance(parent)) return parentClass.cast(parent);
    }
    return null;
  }

  /** Where the element may be used: the whole project. */
  public com.intellij.psi.search.SearchScope getUseScope() {
    return com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
  }
}
