package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

/**
 * The base of PHP PSI: made from a tree node or from a stub. Visitors reach the element through the accept method of
 * its PHP interface; subclasses may also override the PHP-visitor one.
 */
public class PhpPsiElementImpl<T extends StubElement> extends StubBasedPsiElementBase<T> implements PhpPsiElement {
  public PhpPsiElementImpl(ASTNode node) {
    super(node);
  }

  public PhpPsiElementImpl(T stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The children that are elements: tokens, white space and comments are left out (they are reached from the first child by its siblings). */
  @Override
  public PsiElement[] getChildren() {
    // Works on a copy, so removing leaves does not touch the stored children.
    List<PsiElement> children = new ArrayList<>(myChildren);
    children.removeIf(child -> child instanceof LeafPsiElement);
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  protected void accept(PhpElementVisitor visitor) {
    // This is the default for PHP visitors; subclasses narrow it to their own visit method.
    visitor.visitPhpElement(this);
  }

  /** The element itself or the first PHP element among its next siblings. */
  public static PhpPsiElement findNextPhpPsiElement(PsiElement element) {
    // The start element is checked first, so a PHP element passed in is returned as is. A null
    // start gives null.
    for (PsiElement current = element; current != null; current = current.getNextSibling()) {
      if (current instanceof PhpPsiElement) return (PhpPsiElement)current;
    }
    return null;
  }

  /** The element itself or the first PHP element among its previous siblings. */
  public static PhpPsiElement findPrevPhpPsiElement(PsiElement element) {
    for (PsiElement current = element; current != null; current = current.getPrevSibling()) {
      if (current instanceof PhpPsiElement) return (PhpPsiElement)current;
    }
    return null;
  }

  /** The attributes of the element's attribute lists, from its stub's children where it stands on one. */
  protected static Collection<PhpAttribute> getAttributesStubAware(PhpPsiElementImpl<?> owner) {
    List<PhpAttribute> attributes = new ArrayList<>();
    // With a stub, the attributes come from child stubs, so the file is not parsed.
    StubElement<?> stub = owner.getGreenStub();
    if (stub != null) {
      for (Object child : stub.getChildrenStubs()) {
        PsiElement psi = ((StubElement<?>)child).getPsi();
        if (psi instanceof PhpAttributesList) attributes.addAll(((PhpAttributesList)psi).getAttributes());
      }
      // The stub result is final; the tree is not consulted as well.
      return attributes;
    }
    // Only attribute lists that are direct children count.
    for (PhpAttributesList list : PsiTreeUtil.getChildrenOfTypeAsList(owner, PhpAttributesList.class)) {
      attributes.addAll(list.getAttributes());
    }
    return attributes;
  }

  /** The icon shown for the element; plain elements have none. */
  public Icon getIcon() {
    return null;
  }

  /** How the element is shown in lists; plain elements are shown by their text. */
  public ItemPresentation getPresentation() {
    return null;
  }

  /** Opens the element's file in an editor; an element outside a file on disk has nothing to open. */
  public void navigate(boolean requestFocus) {
    com.intellij.psi.PsiFile file = getContainingFile();
    // An element in a file that is not on disk has no virtual file, and nothing is opened.
    com.intellij.openapi.vfs.VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile != null) com.intellij.openapi.fileEditor.FileEditorManager.getInstance(getProject()).openFile(virtualFile, requestFocus);
  }
}
