package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The base of references to PHP elements by name: the name, the namespace written before it, and resolving. */
public class PhpReferenceImpl extends PhpPsiElementImpl<StubElement> implements PhpReference {
  public PhpReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PsiReference getReference() {
    // The element serves as its own reference, so getReference and getReferences hand out the same
    // object.
    return this;
  }

  @Override
  public PsiReference[] getReferences() {
    return new PsiReference[]{this};
  }

  /** The namespace written before the name, such as {@code \App\} of {@code \App\User}; empty when none is written. */
  @Override
  public String getImmediateNamespaceName() {
    PhpNamespaceReference namespaceReference = PsiTreeUtil.getChildOfType(this, PhpNamespaceReference.class);
    if (namespaceReference == null) return "";
    String text = namespaceReference.getText();
    // This makes the result end in a backslash, so a name can be appended directly.
    return text.endsWith("\\") ? text : text + "\\";
  }

  @Override
  public String getNamespaceName() {
    return findNamespaceName(getImmediateNamespaceName(), this);
  }

  @Override
  public PhpType getType() {
    return PhpTypeInfo.getType(this);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Matching is by identity, so an equal but distinct copy of the target does not count.
    for (ResolveResult result : multiResolve(false)) if (result.getElement() == element) return true;
    return false;
  }

  /** Puts the new name in place of the name token. */
  @Override
  public PsiElement handleElementRename(String newElementName) {
    ASTNode nameNode = getNameNode();
    // Only a leaf name token is replaced. Otherwise nothing changes, and the element itself is
    // still returned.
    if (nameNode != null && nameNode.getPsi() instanceof LeafPsiElement) {
      LeafPsiElement name = (LeafPsiElement)nameNode.getPsi();
      name.replace(new LeafPsiElement(name.getElementType(), newElementName));
    }
    return this;
  }

  /**
   * The fully qualified namespace of a namespace written before a name: as it is when absolute, else through the
   * {@code use} alias of its first part, else relative to the namespace the context is in.
   */
  public static String findNamespaceName(String namespaceName, PsiElement context) {
    // A namespace written absolute needs no resolving.
    if (namespaceName.startsWith("\\")) return namespaceName;
    if (!namespaceName.isEmpty()) {
      // A non-empty relative namespace must contain a backslash, as getImmediateNamespaceName
      // guarantees by appending one. Without it, substring would throw.
      String first = namespaceName.substring(0, namespaceName.indexOf('\\'));
      for (PhpUseList list : PsiTreeUtil.findChildrenOfType(context.getContainingFile(), PhpUseList.class)) {
        for (PhpUse use : list.getDeclarations()) {
          String alias = use.getAliasName() != null ? use.getAliasName() : use.getName();
          // Matching ignores case, as PHP names do. Given "Models\" and a use whose FQN is
          // "\App\Models", the result is "\App\Models\".
          if (first.equalsIgnoreCase(alias)) return use.getFQN() + namespaceName.substring(first.length());
        }
      }
    }
    PhpNamespace namespace = PsiTreeUtil.getParentOfType(context, PhpNamespace.class);
    String current = namespace == null || namespace.getFQN() == null ? "\\" : namespace.getFQN();
    // In namespace "\App", "Sub\" gives "\App\Sub\". An empty namespace yields the current
    // namespace.
    return (current.endsWith("\\") ? current : current + "\\") + namespaceName;
  }

  /** Whether the reference is the name imported by a {@code use} statement. */
  public static boolean isImport(PhpReference reference) {
    // The search upward stops at the enclosing statement, so a use further out is not found.
    return PhpPsiUtil.getParentByCondition(reference, true, PhpUse.INSTANCEOF, Statement.INSTANCEOF) != null;
  }

  /** The targets found for the reference among the candidates: those that are still valid. */
  public static List<? extends PhpNamedElement> extendedResolve2(PhpReference reference, Collection<? extends PhpNamedElement> candidates) {
    List<PhpNamedElement> result = new ArrayList<>();
    // Null and invalidated candidates are dropped; the others keep their order.
    for (PhpNamedElement candidate : candidates) if (candidate != null && candidate.isValid()) result.add(candidate);
    return result;
  }

  /** Whether the name may stand for a global function or constant too: it is written without a namespace. */
  protected static boolean allowGlobal(PhpReference reference) {
    // This is true for "strlen" and false for "Foo\strlen".
    return reference.getImmediateNamespaceName().isEmpty();
  }
}
