package com.jetbrains.php.lang.annotator;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import gnu.trove.THashSet;
import java.util.Collection;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final AnnotationHolder holder;

  @NotNull
  private static PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@NotNull MemberReference reference,
                                                                                   @Nullable PhpClass declaringClass,
                                                                                   @Nullable PhpClass current) {
    // Without an enclosing class only public members are reachable, so PUBLIC is the strictest
    // access allowed here.
    if (current == null) return PhpModifier.Access.PUBLIC;
    // An unresolved declaring class is treated like the current class, so any access, even
    // private, is accepted and no error follows.
    if (declaringClass == null || current == declaringClass) return PhpModifier.Access.PRIVATE;

    // When either side is a trait, the result depends on whether each side uses or is the other:
    // the strictest access is PRIVATE only if both directions hold, otherwise PROTECTED.
    if (current.isTrait() || declaringClass.isTrait()) {
      if (!(current.isTrait() || PhpClassHierarchyUtils.isMyTrait(current, declaringClass, null)) ||
          !(declaringClass.isTrait() || PhpClassHierarchyUtils.isMyTrait(declaringClass, current, null))) {
        return PhpModifier.Access.PROTECTED;
      }
      else {
        return PhpModifier.Access.PRIVATE;
      }
    }

    // Protected access is allowed only through a hierarchy link between the two classes; anything
    // else leaves public as the strictest level.
    return protectedAccessAccessibleInContext(reference, declaringClass, current) ? PhpModifier.Access.PROTECTED : PhpModifier.Access.PUBLIC;
  }

  private static boolean protectedAccessAccessibleInContext(@NotNull MemberReference reference, @NotNull PhpClass declaringClass, @NotNull PhpClass current) {
    // Check for self and parent (direct relation)
    if (PhpClassHierarchyUtils.isSuperClass(declaringClass, current, true)) return true;
    // Check for static (indirect relation)
    if (PhpClassHierarchyUtils.isSuperClass(current, declaringClass, true)) return true;
    // Check if some common class can be referenced
    if (hasCommonSuper(reference, declaringClass, current)) return true;

    // For traits used in some external class
    if (current.isTrait() && !declaringClass.isTrait()) {
      // A trait has no hierarchy of its own, so each class that uses it is checked against the
      // declaring class instead; no usages yields false.
      final Collection<PhpClass> result = PhpIndex.getInstance(reference.getProject()).getTraitUsages(current);
      return result.stream().anyMatch(usage -> PhpClassHierarchyUtils.isSuperClass(declaringClass, usage, true));
    }

    return false;
  }

  private static boolean hasCommonSuper(@NotNull MemberReference reference, @NotNull PhpClass declaringClass, @NotNull PhpClass current) {
    // Single-element array so the lambda can set the flag, since captured locals must be
    // effectively final.
    final boolean[] commonSuper = {false};
    // None of the classes are super to the other one
    PhpClassHierarchyUtils.processSuperClasses(current, true, true,
                                               aClass -> _lambda$hasCommonSuper$14(declaringClass, reference, commonSuper, aClass));

    return commonSuper[0];
  }

  @Nullable
  public static PhpClass resolveThis(@NotNull PsiElement position) {
    // Only the first collected declaration of $this is looked at; an empty result makes aThis null
    // and the method returns null.
    final PhpNamedElement aThis = ContainerUtil.getFirstItem(VariableImpl.collectDeclarations(position, false, "this"));

    // Only a doc-comment declaration of $this is resolved here; any other kind of declaration
    // gives null.
    if (aThis instanceof PhpDocVariable) {
      PhpDocType typeRef = PhpPsiUtil.getChildByCondition(aThis.getParent(), PhpDocType.INSTANCEOF);
      if (typeRef != null) {
        // The cast assumes the doc type resolves to a class or to null; a different resolved
        // element would throw ClassCastException.
        return (PhpClass)typeRef.resolve();
      }
    }

    return null;
  }

  @Override
  public void visitPhpFile(PhpFile file) {
    super.visitPhpFile(file);
    // Duplicate checks and namespace syntax checks run once per file, after the default visit.
    checkControlFlow(file);
    file.accept(new PhpDeclarationDuplicateCheckerVisitor());
    GroupStatement groupStatement = PhpPsiUtil.getChildByCondition(file, GroupStatement.INSTANCEOF);
    checkNamespaceSyntax(groupStatement);
  }

  private void checkNamespaceSyntax(GroupStatement groupStatement) {
    if (groupStatement != null) {
      // Null until the first namespace is seen; that first namespace sets the style every later
      // namespace must match.
      Boolean isBraced = null;
      for (PsiElement it : groupStatement.getChildren()) {
        if (it instanceof PhpNamespace) {
          final PhpNamespace namespace = (PhpNamespace)it;
          final String text = PhpBundle.message("multiple.namespaces.in.a.file.should.use.same.preferably.braced.syntax");
          if (isBraced == null) {
            isBraced = namespace.isBraced();
          }
          // Only namespaces whose style differs from the first one are flagged, so the first one
          // is never marked.
          if (isBraced != namespace.isBraced()) {
            createErrorAnnotation(holder, namespace.getFirstChild(), text);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpClassReference(ClassReference classReference) {
    super.visitPhpClassReference(classReference);
    String referenceText = classReference.getText();
    // The keyword check ignores case, matching how PHP treats these names.
    if ("self".equalsIgnoreCase(referenceText) || "parent".equalsIgnoreCase(referenceText) || "static".equalsIgnoreCase(referenceText)) {
      highlightInfo(classReference.getNode(), PhpHighlightingData.KEYWORD);
    }
    else if (PhpTargetElementEvaluator.getElementByReference(classReference) != null) {
      highlightInfo(classReference.getNameNode(), PhpHighlightingData.ALIAS_REFERENCE);
    }
    else {
      final IElementType parentType = PsiUtilCore.getElementType(classReference.getParent());

      // Unresolved class names are coloured as classes only when they qualify a method, field or
      // class constant access.
      if (parentType == PhpElementTypes.METHOD_REFERENCE || parentType == PhpElementTypes.FIELD_REFERENCE || parentType == PhpElementTypes
        .CLASS_CONSTANT_REFERENCE) {
        highlightInfo(classReference.getNameNode(), PhpHighlightingData.CLASS);
      }
    }

    // This runs apart from the highlighting above, so a static keyword both gets keyword colouring
    // and can be flagged.
    if ("static".equalsIgnoreCase(referenceText)) {
      final PsiElement element = PhpPsiUtil.getParentByCondition(classReference, element1 -> _lambda$visitPhpClassReference$15(element1));

      if (element != null) {
        createErrorAnnotation(holder, classReference.getNode(), PhpBundle.message("static.is.not.allowed.in.compile.time.constants"));
      }
    }
  }

  @Override
  public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
    super.visitPhpNamespaceReference(reference);
    PsiReference firstReference = ArrayUtil.getFirstElement(reference.getReferences());
    // Only the first reference segment is checked for an alias, since only the leading part of a
    // name can be an import alias.
    if (firstReference != null && PhpTargetElementEvaluator.getElementByReference(firstReference) != null) {
      highlightInfo(reference.getFirstChild().getNode(), PhpHighlightingData.ALIAS_REFERENCE);
    }
  }

  @Override
  public void visitPhpUseList(PhpUseList expression) {
    super.visitPhpUseList(expression);

    PsiElement parent = expression.getParent();
    PsiElement grandParent = parent != null ? parent.getParent() : null;

    // A use list is allowed inside a function (closure variables), inside a class (trait import),
    // or directly in a file or namespace body; any other spot is an error.
    if (!(parent instanceof Function) && !(parent instanceof PhpClass) && !(parent instanceof GroupStatement) ||
        (parent instanceof GroupStatement && !(grandParent instanceof PhpFile) && !(grandParent instanceof PhpNamespace))) {
      createErrorAnnotation(holder, expression, PhpBundle.message(
        "the.use.keyword.must.be.declared.in.the.outermost.scope.of.a.file.the.global.scope.or.inside.namespace.declarations"));
    }
    else if (!(parent instanceof Function) && !(parent instanceof PhpClass)) {
      // Trailing commas in top-level use lists are rejected only for language levels below 7.2.
      if (!PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP720)) {
        PsiElement comma = PhpUseListImpl.getTrailingComma(expression);
        if (comma != null) {
          createErrorAnnotation(holder, comma, PhpBundle.message("trailing.comma.is.not.allowed"));
        }
      }
    }

    if (parent instanceof Function && ((Function)parent).isClosure()) {
      // The set keeps names already seen, so each repeat after the first is flagged while the
      // first stays.
      Set<String> variables = new THashSet<>();
      for (Variable variable : PhpPsiUtil.getChildren(expression, Variable.INSTANCEOF)) {
        if (!variables.add(variable.getName())) {
          createErrorAnnotation(holder, variable, PhpBundle.message("duplicate.variable.0", variable.getText()), new PhpRemoveVariableIntention(variable));
        }
        // The same variable may get both the duplicate and the lexical-variable error.
        if (!canBeUsedAsLexicalVariable(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.use.0.as.lexical.variable", variable.getName()));
        }
      }
    }
  }

  public static boolean canBeUsedAsLexicalVariable(@NotNull Variable variable) {
    String variableName = variable.getName();
    // Both $this and superglobals are rejected as closure use variables.
    return !"this".equals(variableName) && !PhpLangUtil.isSuperGlobal(variableName);
  }

  @Override
  public void visitPhpUse(PhpUse expression) {
    super.visitPhpUse(expression);

    PhpClass parentClass =
      (PhpClass)PhpPsiUtil.getParentByCondition(expression, true, PhpClass.INSTANCEOF, Function.INSTANCEOF);
    PhpReference reference = expression.getTargetReference();
    if (reference != null) {
      String namespaceName = reference.getImmediateNamespaceName();

      // A leading backslash is rejected only inside a grouped use with braces.
      if (namespaceName.startsWith("\\") &&
          PhpPsiUtil.getParentByCondition(expression, true, PhpUseImpl.USE_BRACES_CONDITION, PhpUseList.INSTANCEOF) != null) {
        createErrorAnnotation(holder, reference, PhpBundle.message("absolute.reference.is.not.allowed"));
      }

      PsiElement resolved = reference.resolve();

      if (resolved instanceof PhpClass) {
        PhpClass phpClass = (PhpClass)resolved;
        boolean isTrait = phpClass.isTrait();

        // Trait checks need both a resolved class and an enclosing class; unresolved targets are
        // skipped.
        if (expression.isTraitImport()) {
          if (parentClass != null) {
            if (!isTrait) {
              createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("trait.expected.class.found"));
            }
            if (parentClass.isInterface()) {
              createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("cannot.use.traits.inside.of.interfaces"));
            }
          }
        }
      }

      String alias = expression.getAliasName();
      // The alias is checked even when the target does not resolve.
      if (PhpLangUtil.isPhpReservedClassName(alias)) {
        createErrorAnnotation(holder, expression.getNameNode(), PhpBundle.message("annotator.special.class.name", reference.getText(), alias));
      }
    }
  }

  @Override
  public void visitPhpConstantReference(ConstantReference constant) {
    super.visitPhpConstantReference(constant);

    if (PhpLangUtil.isBuiltInConstant(constant)) {
      // Built-in constants are coloured as keywords through a silent annotation, which adds no
      // message.
      AnnotationBuilder builder = holder.newSilentAnnotation(HighlightSeverity.INFORMATION);
      builder.textAttributes(PhpHighlightingData.KEYWORD).create();
    }
    else {
      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);
    }
  }
}
