/*
 * Walks PHP syntax trees and reports, for the class, constant and function references, `$this`
 * variables and PhpDoc types it meets, the name as written paired with the fully qualified name it
 * stands for. Callers pass elements to processElement or processElements, which run one shared
 * recursive visitor over them and, when asked, over doc comments. Each visit method works out a
 * name and hands it to processReferenceInternal. That method splits the written text into a
 * leading segment and the matching namespace prefix, drops keywords it does not report, and calls
 * the subclass hook processReference. Subclasses set myProcessKwParent to decide whether `parent`
 * references are reported.
 */
package com.jetbrains.php.refactoring.importReferences;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpClassReferenceExtractor {
  /**
   * When false, references whose leading segment is `parent` are dropped in
   * processReferenceInternal; it starts as true.
   */
  protected boolean myProcessKwParent = true;


  /**
   * One visitor serves every processElement call; a name reaches processReferenceInternal only
   * when it is not empty.
   */
  private final PhpElementVisitor myCollectorVisitor = new PhpRecursiveElementVisitor() {
    @Override
    public void visitPhpClassReference(ClassReference classReference) {
      String classRefName = null;
      // A reference that resolves to something other than a class is lifted to the class enclosing
      // the resolved element.
      PsiElement resolve = classReference.resolve();
      if (!(resolve instanceof PhpClass)) {
        resolve = PhpPsiUtil.getParentByCondition(resolve, PhpClass.INSTANCEOF);
      }

      // For special class names such as self or parent, the written text is not a class name, so
      // the resolved class's FQN is used instead.
      if (resolve != null && PhpLangUtil.isClassNameSpecial(classReference.getText())) {
        classRefName = ((PhpClass)resolve).getFQN();
      }
      else if (PhpPsiUtil.isOfType(classReference.getParent(), PhpDocElementTypes.phpDocMethodType)) {
        // Inside PhpDoc method types one trailing "[]" is cut, so `Foo[]` is checked as `Foo`, and
        // primitive names such as int yield no name.
        String type = classReference.getText();
        type = PhpType.isPluralType(type) ? StringUtil.trimEnd(type, "[]") : type;
        if (!PhpType.isPrimitiveType(type)) {
          classRefName = classReference.getFQN();
        }
      }
      else if (!PhpType.isPrimitiveType(classReference.getFQN())) {
        classRefName = classReference.getFQN();
      }

      if (StringUtil.isNotEmpty(classRefName)) {
        processReferenceInternal(classReference, classRefName);
      }
    }

    @Override
    public void visitPhpConstantReference(ConstantReference reference) {
      PsiElement element = reference.resolve();
      String name = reference.getFQN();
      // A resolved constant's own FQN takes precedence; an unresolved reference keeps the FQN
      // computed from its text.
      if (element instanceof Constant) {
        name = ((Constant)element).getFQN();
      }
      if (StringUtil.isNotEmpty(name)) {
        processReferenceInternal(reference, name);
      }
    }

    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      PsiElement element = reference.resolve();
      String name = reference.getFQN();
      if (element instanceof Function) {
        name = ((Function)element).getFQN();
      }
      if (StringUtil.isNotEmpty(name)) {
        processReferenceInternal(reference, name);
      }
    }

    @Override
    public void visitPhpField(Field field) {
      // The type declaration of a typed field sits before the field as a sibling, so its class
      // references are visited here explicitly.
      PhpTypeDeclaration typeDeclaration = PhpPsiUtil.getPrevSiblingByCondition(field, PhpTypeDeclaration.class::isInstance);
      if (typeDeclaration != null) {
        //noinspection Convert2MethodRef
        typeDeclaration.getClassReferences().forEach(classReference -> classReference.accept(this));
      }
      super.visitPhpField(field);
    }

    @Override
    public void visitPhpVariable(Variable variable) {
      // Only `$this` is reported, under the FQN of the class it resolves to; super is not called,
      // so nothing inside a variable is visited.
      if ("this".equals(variable.getName())) {
        final PsiElement element = variable.resolve();
        if (element instanceof PhpClass) {
          processReferenceInternal(variable, ((PhpClass)element).getFQN());
        }
      }
    }

    @Override
    public void visitPhpDocType(PhpDocType docType) {
      // A doc type such as `Foo|Bar[]` holds several types; each is trimmed and reported against
      // the whole doc type unless primitive.
      for (String type: docType.getGlobalType().getTypes()) {
        String trimmedType = trimPluralSuffix(type);
        if (!PhpType.isPrimitiveType(trimmedType)) {
          processReferenceInternal(docType, trimmedType);
        }
      }
    }

    private String trimPluralSuffix(@NotNull String type) {
      // Recursion removes every "[]" suffix, so `Foo[][]` becomes `Foo`.
      return PhpType.isPluralType(type) ? trimPluralSuffix(StringUtil.trimEnd(type, "[]")) : type;
    }
  };

  @Nullable
  private static Pair<String, String> splitReference(@Nullable String ref, @NotNull String fqn) {
    // Fully qualified text needs no alias, so null is returned and the caller reports nothing.
    if (ref == null || PhpLangUtil.isFqn(ref)) {
      return null;
    }

    int index = ref.indexOf("\\");
    final String alias = index > -1 ? ref.substring(0, index) : ref;
    // Example: ref "Sub\Foo" and fqn "\A\Sub\Foo" give alias "Sub", and lastIndexOf("\Foo") is 6,
    // so newFqn is "\A\Sub"; an unqualified ref keeps the whole fqn.
    int fqnIndex = index > -1 ? fqn.lastIndexOf(ref.substring(index)) : -1;
    final String newFqn = fqnIndex > -1 ? fqn.substring(0, fqnIndex) : fqn;
    return Pair.create(alias, newFqn);
  }

  @Nullable
  private static String getReferenceText(@NotNull PhpReference ref) {
    // The written name is the namespace qualifier text, when present, followed by the reference
    // name, for example "Sub\" plus "Foo".
    final PhpNamespaceReference nsRef = (PhpNamespaceReference)PhpPsiUtil.getChildByCondition(ref, PhpNamespaceReference.INSTANCEOF);
    return nsRef == null ?
           ref.getName() :
           nsRef.getText() + ref.getName();
  }

  private void processReferenceInternal(@NotNull PhpReference aliasedReference, @NotNull String fqn) {
    String aliasedName = getReferenceText(aliasedReference);
    Pair<String, String> split = splitReference(aliasedName, fqn);
    String alias = Pair.getFirst(split);
    final String newFqn = split == null ? fqn : split.second;

    // A null alias means fully qualified text or no name at all; there is nothing to report.
    if (alias == null) {
      return;
    }

    if (alias.equalsIgnoreCase("static")) {
      return;
    }

    if (alias.equalsIgnoreCase("parent") && !myProcessKwParent) {
      return;
    }
    // `self` inside PhpDoc types is skipped, while in code it goes on to the special-name branch
    // below.
    if (aliasedReference instanceof PhpDocType && alias.equalsIgnoreCase("self")){
      return;
    }

    // Special names and `$this` are reported under the resolved class's short name; if the
    // reference does not resolve to a class, nothing is reported.
    if (!alias.equalsIgnoreCase("static") && (PhpLangUtil.isClassNameSpecial(alias) || alias.equalsIgnoreCase("$this"))) {
      String realAlias = null;
      final PsiElement resolve = aliasedReference.resolve();
      final PhpClass aClass;
      if (resolve instanceof PhpClass) {
        aClass = (PhpClass)resolve;
        realAlias = aClass.getName();
      } else {
        aClass = null;
      }
      if (realAlias != null) {
        String realFqn = newFqn;
        // When the passed name is the keyword itself rather than a path, the resolved class's FQN
        // replaces it; aClass is not null here because realAlias was set from it.
        if (newFqn.equalsIgnoreCase("$this") || newFqn.equalsIgnoreCase("parent")) {
          realFqn = aClass.getFQN();
        }
        processReference(realAlias, realFqn, aliasedReference, aliasedReference);
      }
      return;
    }

    // By this point the name must be fully qualified, which the visitor's FQN sources are expected
    // to give.
    assert PhpLangUtil.isFqn(fqn);

    // The report is anchored on the identifier token of the name's leading segment; a reference
    // without one is skipped.
    PsiElement aliasedIdentifier = getAliasedIdentifier(aliasedReference);
    if (aliasedIdentifier != null) {
      processReference(alias, newFqn, aliasedIdentifier, aliasedReference);
    }
  }

  @Nullable
  protected static PsiElement getAliasedIdentifier(@NotNull PhpReference aliasedReference) {
    final PhpNamespaceReference nsRef =
      (PhpNamespaceReference)PhpPsiUtil.getChildByCondition(aliasedReference, PhpNamespaceReference.INSTANCEOF);
    // Code references carry PHP identifier tokens, while doc types and variables carry doc
    // identifier tokens; the search runs inside the namespace qualifier when one exists, so it
    // finds the segment that matches the alias.
    IElementType aliasedIdentifierType = !(
      aliasedReference instanceof ClassReference || aliasedReference instanceof FunctionReference
      || aliasedReference instanceof ConstantReference
    ) ? PhpDocTokenTypes.DOC_IDENTIFIER : PhpTokenTypes.IDENTIFIER;
    return PhpPsiUtil.getChildOfType(nsRef == null ? aliasedReference : nsRef, aliasedIdentifierType);
  }

  /**
   * Subclass hook that receives each alias, the FQN it maps to and the PSI element to act on.
   */
  @Deprecated
  protected abstract void processReference(@NotNull String alias, @NotNull String fqn, @NotNull PsiElement element);

  /**
   * The four-argument form is the one processReferenceInternal calls; by default it drops the
   * reference and delegates to the three-argument hook.
   */
  protected void processReference(@NotNull String alias, @NotNull String fqn, @NotNull PsiElement element, @SuppressWarnings("unused") @NotNull PhpReference reference){
    processReference(alias, fqn, element);
  }

  public void processElement(@NotNull PsiElement element, boolean processPhpDocs) {
    // Field and constant groups are handled one child at a time, so each field's own doc comment is
    // also visited when processPhpDocs is set; the rest of the group (modifiers, attributes) is then
    // visited without the fields and their type declaration, which each field has visited already.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS) ||
        PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_CONSTANTS)) {
      final List<PsiElement> children = PhpPsiUtil.getChildren(element, Field.INSTANCEOF);
      // A field or constant group with no Field children falls through to the general path below.
      if (!children.isEmpty()) {
        processElements(children, processPhpDocs);
        for (PsiElement child : PhpPsiUtil.getChildren(element, e -> !(e instanceof Field || e instanceof PhpTypeDeclaration))) {
          child.accept(myCollectorVisitor);
        }
        return;
      }
    }

    // When requested, the doc comment of a named element is visited before the element itself.
    if (processPhpDocs && element instanceof PhpNamedElement) {
      final PhpDocComment comment = ((PhpNamedElement)element).getDocComment();
      if (comment != null) {
        comment.accept(myCollectorVisitor);
      }
    }

    element.accept(myCollectorVisitor);
  }

  public void processElements(@NotNull Collection<? extends PsiElement> originalElements, boolean processPhpDocs) {
    // Elements are processed in the collection's iteration order, each independently.
    for (PsiElement element : originalElements) {
      processElement(element, processPhpDocs);
    }
  }
}
