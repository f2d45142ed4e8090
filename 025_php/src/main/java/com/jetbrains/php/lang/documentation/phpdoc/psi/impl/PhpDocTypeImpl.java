/*
 * Implements a type name written inside a PHPDoc comment, and the element acts as its own soft
 * reference. Resolution runs through multiResolve: complete-code lookups are cached in
 * ResolveCache through MY_RESOLVER, which delegates to resolveGlobal, while incomplete-code
 * lookups are computed afresh. The name comes from an identifier or variable child token, and the
 * namespace from a PhpNamespaceReference child resolved in context. Types come from indexed type
 * info, which is recomputed from the AST when providers add types beyond native inference; the
 * static getType builds a type string from local resolution, array brackets and callback signing.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpDocCallbackTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocTypeImpl extends PhpDocPsiElementImpl implements PhpDocType {
  /**
   * Stateless, so a single shared instance can serve as the resolver for every ResolveCache
   * lookup.
   */
  private static final ResolveCache.PolyVariantResolver<PhpDocType> MY_RESOLVER =
    (phpDocType, incompleteCode) -> PsiElementResolveResult.createResults(phpDocType.resolveGlobal(incompleteCode));

  public PhpDocTypeImpl(ASTNode node) {
    super(node);
  }

  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpDocType(this);
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return this;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // The range covers only the name token, so a namespace prefix is not part of the reference
    // range; e.g. a name starting at offset 5 with length 3 gives the range 5..8.
    ASTNode nameNode = getNameNode();
    if (nameNode != null) {
      PsiElement nameNodePsi = nameNode.getPsi();
      int offsetInElement = nameNodePsi != null ? nameNodePsi.getStartOffsetInParent() : 0;

      return new TextRange(offsetInElement, offsetInElement + nameNode.getTextLength());
    }
    else {
      // Without a name token the whole element text is used as the range.
      return new TextRange(0, getTextLength());
    }
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // Only complete-code results are cached; the incomplete-code path (used by getVariants)
    // bypasses the cache and resolves again on every call.
    if (!incompleteCode) {
      return ResolveCache.getInstance(getProject()).resolveWithCaching(this, MY_RESOLVER, true, false);
    }
    return MY_RESOLVER.resolve(this, true);
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    ResolveResult[] classLikes = multiResolve(false);
    // Both zero and several candidates give null; callers needing ambiguous results must use
    // multiResolve.
    if (classLikes.length == 1) {
      return classLikes[0].getElement();
    }
    return null;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();
    // Nothing is replaced when the name is unchanged. The new name is parsed inside a minimal doc
    // comment so that a token of the same element type as the old name comes out, and only that
    // node is swapped, leaving any namespace prefix untouched.
    if (nameNode != null && !newElementName.equals(nameNode.getText())) {
      // the new name node is parsed out of a minimal doc comment
      String type = "/** " + newElementName + " */";
      PsiElement newNameElement = PhpPsiElementFactory.createFromText(getProject(), nameNode.getElementType(), type);

      nameNode.getTreeParent().replaceChild(nameNode, newNameElement.getNode());
    }

    return this;
  }

  @Nullable
  @Override
  public ASTNode getNameNode() {
    // An identifier child takes precedence; the variable token is only the fallback.
    PsiElement node = findChildByType(PhpDocTokenTypes.DOC_IDENTIFIER);
    if (node == null) node = findChildByType(PhpDocTokenTypes.DOC_VARIABLE);
    return node != null ? node.getNode() : null;
  }

  @NotNull
  @Override
  public Collection<? extends PhpNamedElement> resolveLocal() {
    return resolveLocal(this);
  }

  @NotNull
  @Override
  public PhpType resolveLocalType() {
    return PhpCodeInsightUtil.getLocalType(this);
  }

  @NotNull
  private static Collection<? extends PhpNamedElement> resolveLocal(@NotNull PhpReference docType) {
    if (docType.getText() != null) {
      String typeName = docType.getName();
      // Primitive names and the callback pseudo-type resolve to nothing, unless PhpLangUtil
      // reports they may name a user-defined class. The namespace here is taken without the
      // primitive root prefix.
      if (typeName != null
          && (PhpType.isPrimitiveType(typeName) || "\\callback".equalsIgnoreCase(PhpLangUtil.toFQN(typeName)))
          && !PhpLangUtil.mayBeReferenceToUserDefinedClass(typeName, docType.getProject())) {
        return Collections.emptySet();
      }

      return ClassReferenceImpl.resolveLocal(docType, typeName, getNamespaceName(docType, false));
    }

    return Collections.emptySet();
  }

  @NotNull
  @Override
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    String docTypeText = getText();
    if (docTypeText == null) {
      return Collections.emptySet();
    }
    else {
      String docTypeName = getName();
      // An unqualified Closure is looked up in the root namespace "\", so it finds the built-in
      // class whatever namespace the file declares; a Closure written with a namespace prefix
      // keeps its normal namespace lookup.
      String namespaceName = PhpLangUtil.toFQN(docTypeName).equals("\\Closure") && getImmediateNamespaceName().isEmpty()
                             ? "\\"
                             : getNamespaceName(this, false);

      return ClassReferenceImpl.resolveGlobal(this, docTypeName, namespaceName, false);
    }
  }

  @NotNull
  @Override
  public String getSignature() {
    // Doc types carry no signature of their own; this always returns the empty string.
    return "";
  }

  @NotNull
  @Override
  public String getName() {
    final ASTNode node = this.getNameNode();
    // An empty name, rather than null, lets getFQN and the primitive checks concatenate and
    // compare without null checks.
    return node != null ? node.getText() : "";
  }

  @NotNull
  @Override
  public String getNamespaceName() {
    return getNamespaceName(this, true);
  }

  @NotNull
  private static String getNamespaceName(@NotNull PhpReference type, boolean includePrimitives) {
    // The namespace as written is turned into the effective one by
    // PhpReferenceImpl.findNamespaceName, using this reference's context.
    return PhpReferenceImpl.findNamespaceName(getImmediateNamespaceName(type, includePrimitives), type);
  }

  @NotNull
  @Override
  public String getImmediateNamespaceName() {
    return getImmediateNamespaceName(this, true);
  }

  private static String getImmediateNamespaceName(@NotNull final PhpReference type, boolean includePrimitives) {
    PhpNamespaceReference namespaceRef = PhpPsiUtil.getChildByCondition(type, PhpNamespaceReference.INSTANCEOF);

    // A written namespace always wins. Without one, a primitive name gets "\" only when
    // includePrimitives is set, so "int" is treated as rooted; any other case gives "".
    return namespaceRef != null ? namespaceRef.getFullName() : includePrimitives && PhpType.isPrimitiveType(type.getName())
                                                               ? "\\"
                                                               : "";
  }

  @Override
  public boolean isAbsolute() {
    final String local = getImmediateNamespaceName();

    // True when the written namespace starts with a backslash, and also for a bare primitive,
    // since getImmediateNamespaceName returns "\" for it.
    if (StringUtil.startsWithChar(local, '\\')) return true;

    return false;
  }

  @NotNull
  @Override
  public String getFQN() {
    // The namespace string is prefixed directly to the name, with no separator added here.
    return getNamespaceName() + getName();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding is not supported; renames go through handleElementRename instead.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if(element instanceof PhpClass) {
      // A matching class name is accepted without resolving; only on a mismatch are the cached
      // resolve results compared by identity.
      if(PhpLangUtil.equalsClassNames(this.getFQN(), ((PhpClass) element).getFQN())) {
        return true;
      }
      else {
        return Arrays.stream(multiResolve(false))
          .anyMatch(result -> result.isValidResult() && result.getElement() == element);
      }
    }
    else {
      return false;
    }
  }

  @Override
  public Object @NotNull [] getVariants() {
    // Variants are the incomplete-code resolve results, which are computed without the cache.
    return multiResolve(true);
  }

  @Override
  public boolean isSoft() {
    // Soft, so an unresolved doc type is not reported as an error.
    return true;
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @NotNull
  public PhpType getType() {
    PhpType docType = PhpTypeInfo.getType(this);

    // A type of zero or one entries is returned as stored.
    if (docType.size() > 1) {
      PhpType nativeType = inferNativeType();

      // providers added types beyond the native ones: recompute from the AST without the default analyser type
      if (nativeType.size() < docType.size()) {
        // The overriding getType returns an empty PhpType.
        PhpType complexFQN = PhpTypeInfo.getTypeFromAST(this, new PhpTypeAnalyserVisitor() {
          @NotNull
          @Override
          public PhpType getType() {
            return new PhpType();
          }
        });

        // The array dimension is read from the doc text and applied again, e.g. for a text ending
        // in [].
        return complexFQN.pluralise(PhpType.getPluralDimension(getText()));
      }
    }

    return docType;
  }

  @NotNull
  private PhpType inferNativeType() {
    PhpTypeAnalyserVisitor typeInferer = new PhpTypeAnalyserVisitor();

    // accept dispatches to visitPhpDocType on the analyser, which collects the natively inferred
    // type.
    accept(typeInferer);

    return typeInferer.getType();
  }

  @NotNull
  public static PhpType getType(@NotNull PhpReference classReference, @NotNull String fullReferenceText) {
    String referenceName = classReference.getName();
    String result;

    // "parent" is kept as the literal word instead of being resolved.
    if ("parent".equals(referenceName)) {
      result = referenceName;
    }
    else {
      Collection<? extends PhpNamedElement> elements = resolveLocal(classReference);

      // Only the first locally resolved element is used. A class reached through a polymorphic
      // special name has its type string signed with POLYMORPHIC_CLASS; otherwise the plain type
      // string is used.
      if (elements.size() > 0) {
        PhpNamedElement localTypeElement = elements.iterator().next();
        String localTypeElementType = localTypeElement.getType().toString();

        result =
          localTypeElement instanceof PhpClass && isPolymorphicClassReference(referenceName, (PhpClass)localTypeElement) ?
          PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(localTypeElementType) :
          localTypeElementType;
      }
      else
        result = PhpDocUtil.getTypeString((PhpLangUtil.isClassNameSpecial(referenceName) ? "" :
                                           getNamespaceName(classReference, true)) + referenceName, classReference);
    }

    PhpType type = new PhpType();
    // Everything from the first "[" on is appended, e.g. result "\Foo" with text "Foo[]" gives
    // "\Foo[]".
    int plural = fullReferenceText.indexOf("[");

    String pluralisedType = plural >= 0 ? result + fullReferenceText.substring(plural) : result;

    // A string of length 0 or 1 is dropped, so an empty result yields an empty PhpType.
    if (pluralisedType.length() > 1)
      type.add(pluralisedType);

    // A callback short name written without full qualification has each entry signed with
    // PhpDocCallbackTP; a fully qualified text is left unsigned.
    if ("callback".equalsIgnoreCase(PhpLangUtil.toShortName(result)) && !PhpLangUtil.isFqn(fullReferenceText)) {
      return type.map(PhpDocCallbackTP::sign);
    }
    else {
      return type;
    }
  }

  public static boolean isPolymorphicClassReference(@NotNull String referenceName, @Nullable PhpClass innerElement) {
    // Special names count as polymorphic, except "self" outside a trait: "static" gives true,
    // "self" in a class or with a null element gives false, and "self" in a trait gives true.
    return PhpLangUtil.isClassNameSpecial(referenceName) && !("self".equals(referenceName) && (innerElement == null || !innerElement.isTrait()));
  }

  @NotNull
  public static PhpType getLocalType(@NotNull PhpDocType type) {
    // Passing the element's full text lets array brackets written after the name reach the
    // pluralisation step.
    return getType(type, type.getText());
  }
}
