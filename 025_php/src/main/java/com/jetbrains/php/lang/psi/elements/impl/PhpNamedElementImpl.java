package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;

/** The base of named PHP elements: name, namespace, doc comment and type, from the stub where the element stands on one. */
public class PhpNamedElementImpl<T extends StubElement> extends PhpPsiElementImpl<T> implements PhpNamedElement {
  public PhpNamedElementImpl(ASTNode node) {
    super(node);
  }

  /** Takes any stub: subclasses whose stub type is narrower than their declared one pass it through as is. */
  @SuppressWarnings("unchecked")
  public PhpNamedElementImpl(StubElement stub, IStubElementType nodeType) {
    super((T)stub, nodeType);
  }

  /** The name; a variable's name comes without its "$". */
  @Override
  public String getName() {
    // Reading the green stub first avoids loading the tree for indexed elements.
    StubElement<?> stub = getGreenStub();
    if (stub instanceof NamedStub) return ((NamedStub<?>)stub).getName();
    ASTNode nameNode = getNameNode();
    if (nameNode == null) return null;
    String name = nameNode.getText();
    // A variable token is written with its sign, so "$a" gives "a"; other names are returned
    // unchanged.
    return name.startsWith("$") ? name.substring(1) : name;
  }

  @Override
  public CharSequence getNameCS() {
    return getName();
  }

  /** The namespace the element is declared in, with a trailing backslash; "\" for the global one. */
  @Override
  public String getNamespaceName() {
    return getNamespace(this);
  }

  /** The namespace any element stands in, with a trailing backslash; "\" for the global one. */
  public static String getNamespace(PsiElement element) {
    PhpNamespace namespace = PsiTreeUtil.getParentOfType(element, PhpNamespace.class);
    // A namespace without a name counts as the global one.
    if (namespace == null || namespace.getFQN() == null) return "\\";
    String fqn = namespace.getFQN();
    // "\App" becomes "\App\", so the name can be appended directly.
    return fqn.endsWith("\\") ? fqn : fqn + "\\";
  }

  @Override
  public String getFQN() {
    // "\App\" plus "User" gives "\App\User"; in the global namespace, "\" plus "f" gives "\f".
    return getNamespaceName() + getName();
  }

  @Override
  public PhpType getType() {
    StubElement<?> stub = getGreenStub();
    // A typed stub carries a stored type, so the tree is not parsed.
    if (stub instanceof PhpTypedStub) return ((PhpTypedStub)stub).getType();
    return PhpTypeInfo.getType(this);
  }

  @Override
  public PhpDocComment getDocComment() {
    return PhpPsiUtil.getDocCommentFor(this);
  }

  @Override
  public boolean isDeprecated() {
    PhpDocComment comment = getDocComment();
    // Either source is enough: a "@deprecated" doc tag, or the PhpStorm Deprecated attribute on an
    // owner of attributes.
    return comment != null && comment.getTagElementsByName("@deprecated").length > 0 ||
           this instanceof PhpAttributesOwner && !((PhpAttributesOwner)this).getAttributes("\\JetBrains\\PhpStorm\\Deprecated").isEmpty();
  }

  @Override
  public boolean isInternal() {
    PhpDocComment comment = getDocComment();
    return comment != null && comment.getTagElementsByName("@internal").length > 0;
  }

  /** The version written after {@code @deprecated} in the doc comment; null when it names none. */
  protected String getDeprecationVersionFromDocComment() {
    PhpDocComment comment = getDocComment();
    if (comment == null) return null;
    for (PhpDocTag tag : comment.getTagElementsByName("@deprecated")) {
      String[] words = tag.getText().trim().split("\\s+");
      // words[0] is the tag itself. "@deprecated 8.1 use x" gives "8.1"; "@deprecated use x" is
      // skipped, and the next tag is tried.
      if (words.length > 1 && words[1].matches("\\d+(\\.\\d+)*")) return words[1];
    }
    return null;
  }

  public static String getDeprecatedSinceVersion(PhpNamedElement element) {
    return element instanceof PhpNamedElementImpl ? ((PhpNamedElementImpl<?>)element).getDeprecationVersionFromDocComment() : null;
  }

  @Override
  public int getTextOffset() {
    ASTNode nameNode = getNameNode();
    // This points navigation and highlighting at the name. An element without a name node, such as
    // a variable variable, falls back to the whole element.
    return nameNode != null ? nameNode.getStartOffset() : super.getTextOffset();
  }

  /** The version written in a tag such as {@code @since 7.4}; null when it names none. */
  public static String getVersionString(PhpDocTag tag) {
    String[] words = tag.getText().trim().split("\\s+");
    // "@since 7.4.0" gives "7.4.0"; "@since v7" and a bare "@since" give null.
    return words.length > 1 && words[1].matches("\\d+(\\.\\d+)*") ? words[1] : null;
  }
}
