package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ForeachImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import gnu.trove.THashSet;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;
  private static final boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();

  @Override
  public void visitPhpForeach(ForeachStatement foreach) {
    super.visitPhpForeach(foreach);
    Variable key = foreach.getKey();
    checkIsVariableAssignable(key);
    checkIsVariableAssignable(((ForeachImpl)foreach).getValueExpression());
    // A "&" right before the key marks it as a reference, which PHP forbids for foreach keys; the
    // error spans from the "&" to the end of the key.
    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(key, true);
    if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opBIT_AND)) {
      holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.key.element.cannot.be.reference"))
        .range(TextRange.create(prevSibling.getTextRange().getStartOffset(), key.getTextRange().getEndOffset()))
        .withFix(new PhpDeleteElementQuickFix(prevSibling, PhpBundle.message("remove.pass.by.ref.sign")))
        .create();
    }
  }

  public static boolean allowedPlaceForStrictTypesDeclareStatement(PsiElement place) {
    // The declare must be the first non-statement sibling after the opening tag of the file; a
    // leading shebang is skipped so it does not count as preceding content.
    PsiElement phpOpeningTag = place.getParent().getFirstChild();
    if (isShebang(phpOpeningTag)) {
      phpOpeningTag = phpOpeningTag.getNextSibling();
    }
    PsiElement declare = PhpPsiUtil.getNextSibling(phpOpeningTag, Conditions.not(Statement.INSTANCEOF));

    // Both checks are needed: the first child must really be an opening tag, and the declare must
    // be the first element after it.
    return PhpPsiUtil.isOfType(phpOpeningTag, PhpTokenTypes.PHP_OPENING_TAG) &&
        place == declare;
  }

  @Override
  public void visitPhpUnset(PhpUnset unsetStatement) {
    super.visitPhpUnset(unsetStatement);
    for (PhpPsiElement argument : unsetStatement.getArguments()) {
      // Static properties cannot be unset, so they get their own error instead of the
      // assignability check.
      if (argument instanceof FieldReference && ((FieldReference)argument).isStatic()) {
        createErrorAnnotation(holder, argument, PhpBundle.message("static.property.cannot.be.unset"));
      }
      else {
        checkIsVariableAssignable(argument);
      }
    }
  }

  @Override
  public void visitPhpDocType(PhpDocType type) {
    super.visitPhpDocType(type);
    PsiElement declaredTypeNode = getDeclaredTypeNode(type);
    highlightPhpDocType(declaredTypeNode);
  }

  private void highlightPhpDocType(@Nullable PsiElement declaredTypeNode) {
    if (declaredTypeNode == null) {
      return;
    }
    highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
  }

  @Override
  public void visitPhpDocTag(PhpDocTag tag) {
    super.visitPhpDocTag(tag);

    if (tag instanceof PhpDocParamTag) {
      String name = tag.getName();
      PhpDocVariable var = PsiTreeUtil.getChildOfType(tag, PhpDocVariable.class);
      if (var == null) {
        return;
      }

      // The tag name is matched without case, so "@PARAM" is colored as a parameter; other
      // param-like tags are colored as variables.
      highlightInfo(var.getNode(), "@param".equalsIgnoreCase(name) ? PhpHighlightingData.DOC_PARAMETER : PhpHighlightingData.DOC_VAR);
    }
    else {
      PhpDocRef[] refs = PsiTreeUtil.getChildrenOfType(tag, PhpDocRef.class);
      if (refs != null) {
        for (PhpDocRef ref : refs) {
          highlightInfo(ref.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
        }
      }

      if (tag instanceof PhpDocMethodTag) {
        // Types in a method tag live inside method-type nodes, so their first children are colored
        // as doc identifiers.
        for (PsiElement docMethodType : PhpPsiUtil.getChildren(tag, e -> PhpPsiUtil.isOfType(e, PhpDocElementTypes.phpDocMethodType))) {
          highlightPhpDocType(docMethodType.getFirstChild());
        }
      }
    }
  }

  @Override
  public void visitPhpElement(PhpPsiElement element) {
    // Code beside a namespace block is an error, except namespaces and doc comments themselves;
    // declare and HTML may precede a namespace but not follow one.
    if (!(element instanceof PhpNamespace) && !(element instanceof PhpDocComment) &&
        (element.getPrevPsiSibling() instanceof PhpNamespace ||
         !PhpPsiUtil.isOfType(element, PhpElementTypes.DECLARE, PhpElementTypes.HTML) &&
         element.getNextPsiSibling() instanceof PhpNamespace)) {
      createErrorAnnotation(holder, element,
                            PhpBundle.message("global.code.should.be.enclosed.in.global.namespace.declaration"));
    }

    if (element instanceof PhpDocMethod) {
      highlightInfo(((PhpDocMethod)element).getNameNode(), PhpHighlightingData.DOC_METHOD_IDENTIFIER);
    }
    if (element instanceof PhpDocProperty) {
      highlightInfo(((PhpDocProperty)element).getNameNode(), PhpHighlightingData.DOC_PROPERTY_IDENTIFIER);
    }

    if (element instanceof PhpDocComment) {
      // Only doc comments owned by a class are checked, here for duplicates declared through doc
      // tags.
      PhpClass clazz = (PhpClass)ObjectUtils.tryCast(((PhpDocComment)element).getOwner(), PhpClass.class);
      if (clazz == null) {
        return;
      }
      markDuplicateMethods(clazz, true);
      markDuplicateFields(clazz, true);
    }

    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML)) {
      // Only the first HTML element among its siblings is checked, so content before a namespace
      // is reported once.
      if (PhpPsiUtil.getPrevSiblingByCondition(element, e -> PhpPsiUtil.isOfType(e, PhpElementTypes.HTML)) == null) {
        PsiElement parent = element.getParent();
        // A shebang is allowed before the namespace; other top-level HTML content followed by a
        // namespace is reported.
        if (parent instanceof GroupStatement &&
            parent.getParent() instanceof PhpFile &&
            !isShebang(element) &&
            PhpPsiUtil.getNextSiblingByCondition(element, PhpNamespace.INSTANCEOF) != null) {
          createErrorAnnotation(holder, element,
                                PhpBundle.message("no.content.allowed.before.namespace.declaration"));
        }
      }

    }
  }


  @Override
  public void visitPhpClassFieldsList(PhpClassFieldsList classFieldsList) {
    // Modifiers are shared by the whole list, so checking them on the first field is enough; an
    // empty list is skipped.
    Field field = ContainerUtil.getFirstItem(classFieldsList.getFields());
    if (field == null) {
      return;
    }

    PhpModifierList modifierList = classFieldsList.getModifierList();
    if (modifierList == null) {
      return;
    }

    checkMemberModifiers(field, modifierList, holder);
  }

  private void markDuplicateMethods(PhpClass clazz, final boolean docMethods) {
    PhpClassHierarchyUtils.processMethods(clazz, clazz, new PhpClassHierarchyUtils.HierarchyMethodProcessor() {
      final Set<String> methodNames = new THashSet<>();

      @Override
      public boolean process(Method method, PhpClass subClass, PhpClass baseClass) {
        // Names are compared lowercased because PHP method names are case-insensitive, so "foo"
        // and "FOO" collide.
        String name = StringUtil.toLowerCase(method.getName());
        // Empty names are skipped so unnamed methods never count as duplicates; the set keeps the
        // first name seen, and later ones are reported.
        if (!StringUtil.isEmpty(name) && !methodNames.add(name)) {
          // Only duplicates of the requested kind are reported: doc methods when called for a doc
          // comment, real methods otherwise, so each is reported once.
          if (docMethods == method instanceof PhpDocMethod) {
            createErrorAnnotation(holder, method.getNameIdentifier(),
                                  PhpBundle.message("method.with.same.name.already.defined.in.this.class"));
          }
        }
        return true;
      }
    }, true);
  }

  /**
   * Checks element one by one to choose nested "php" segment and the check it is shebang
   *
   * @param element to check
   * @return <tt>true</tt> is element is shebang character, <tt>false</tt> otherwise
   */
  public static boolean isShebang(@NotNull PsiElement element) {
    // An HTML element is remapped to the token at the same offset in the file's HTML view, because
    // the shebang text is only visible as XML data characters there.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML)) {
      PsiFile phpFile = element.getContainingFile();
      if (phpFile != null) {
        final PsiFile htmlFile = phpFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
        if (htmlFile != null) {
          element = htmlFile.findElementAt(element.getTextOffset());
        }
      }
    }

    if (PhpPsiUtil.isOfType(element, XmlTokenType.XML_DATA_CHARACTERS) && element.getText().startsWith("#!")) {
      PsiElement next = element.getNextSibling();
      // Walks past the rest of the shebang line: data characters continue it, and the first
      // whitespace holding a line break ends it.
      while (next instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(next, XmlTokenType.XML_DATA_CHARACTERS)) {
        if (next instanceof PsiWhiteSpace) {
          String text = next.getText();
          int lineBreak = text.indexOf('\n');
          if (lineBreak != -1) {
            // When the break is the last character of the whitespace, steps past it so the next
            // sibling is what follows the line; whitespace with text after the break stops on
            // itself.
            if (lineBreak == text.length() - 1) {
              next = next.getNextSibling();
            }
            break;
          }
        }

        next = next.getNextSibling();
      }
      // Running off the end of the siblings falls back to the sibling of the parent, so a shebang
      // that fills its whole HTML fragment is still followed to the PHP part.
      if (next == null) {
        next = element.getParent().getNextSibling();
      }
      // Only a "#!" line followed directly by PHP counts as a shebang; "#!" anywhere else in HTML
      // returns false.
      if (PhpPsiUtil.isOfType(next, PhpElementTypes.PHP_OUTER_TYPE)) {
        return true;
      }
      return false;
    }
    return false;
  }

  private void highlightInfo(@Nullable ASTNode node, TextAttributesKey textAttributeKey) {
    if (node == null) {
      return;
    }
    highlightInfo(node.getTextRange(), textAttributeKey);
  }

  private void highlightInfo(@NotNull TextRange range, TextAttributesKey textAttributeKey) {
    // in unit test mode the attribute key name is used as the message so tests can check it
    @NlsSafe String name = textAttributeKey.getExternalName();
    (isUnitTestMode ? holder.newAnnotation(HighlightSeverity.INFORMATION, name) : holder.newSilentAnnotation(HighlightSeverity.INFORMATION))
      .range(range).textAttributes(textAttributeKey)
      .create();
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    super.visitPhpMatchExpression(matchExpression);
    // The first child is the "match" keyword.
    highlightInfo(matchExpression.getFirstChild().getNode(), PhpHighlightingData.KEYWORD);
    checkConditionToBodySeparator(matchExpression);
    checkDefaultArms(matchExpression);
    checkMatchArgumentIsHandled(matchExpression);
  }

  private void checkConditionToBodySeparator(@NotNull PhpMatchExpression matchExpression) {
    Collection<PhpMatchArm> arms = PhpPsiUtil.getChildren(matchExpression, PhpMatchArm.class::isInstance);
    for (PhpMatchArm arm : arms) {
      SyntaxTraverser.psiApi()
        .children(arm)
        .filter(e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOLON))
        .forEach(opColon -> createErrorAnnotation(holder, opColon,
                                                  PhpBundle.message("invalid.condition.to.body.separator.should.be.used"),
                                                  new PhpReplaceWithOpHashFix(opColon)));
    }
  }

  private void checkMatchArgumentIsHandled(@NotNull PhpMatchExpression matchExpression) {
    PhpExpression argument = matchExpression.getArgument();
    // Without a default arm, the argument type must be covered by the arm conditions.
    if (argument == null) return;
    PhpDefaultMatchArm defaultArm = matchExpression.getDefaultMatchArm();
    if (defaultArm != null) {
      return;
    }

    Project project = matchExpression.getProject();
    PhpType argumentType = argument.getGlobalType();
    // Empty, mixed or partly unknown types cannot be proved uncovered, so nothing is reported to
    // avoid false errors.
    if (argumentType.isEmpty() ||
        PhpType.intersects(argumentType, PhpType.MIXED) ||
        argumentType.hasUnknown()) {
      return;
    }

    PhpType cumulativeConditionsType = new PhpType();
    for (PhpMatchArm arm : matchExpression.getMatchArms()) {
      for (PhpExpression condition : arm.getConditions()) {
        // The types of all conditions of all arms are joined, then resolved globally so they
        // compare with the global argument type.
        cumulativeConditionsType.add(condition.getType());
      }
    }
    PhpType cumulativeGlobalConditionsType = cumulativeConditionsType.global(project);

    if (!PhpStrictTypeCheckingInspection.isTypeCompatible(argumentType, cumulativeGlobalConditionsType)) {
      createErrorAnnotation(holder, argument, PhpBundle.message("annotator.unhandled.match.argument"),
                            new PhpAddDefaultMatchArmQuickFix(argument));
    }
  }

  private void checkDefaultArms(@NotNull PhpMatchExpression matchExpression) {
    List<PhpDefaultMatchArm> defaultArms = PhpPsiUtil.getChildren(matchExpression, PhpDefaultMatchArm.class::isInstance);
    // One default arm is allowed; when there are more, every one is marked, each with a fix that
    // also removes its trailing comma.
    if (defaultArms.size() <= 1) return;

    for (PhpDefaultMatchArm defaultArm : defaultArms) {
      PsiElement defaultKeyword = PhpPsiUtil.getChildOfType(defaultArm, PhpTokenTypes.kwDEFAULT);
      if (defaultKeyword != null) {
        createErrorAnnotation(holder, defaultKeyword,
                              PhpBundle.message("annotator.duplicate.default.match.condition"),
                              new PhpDeleteElementQuickFix(defaultArm,
                                                           PhpBundle.message("quickfix.remove.default.arm"), PhpTokenTypes.opCOMMA));
      }
    }
  }

  @Override
  public void visitPhpAttributesList(PhpAttributesList attributesList) {
    // Only the opening and closing brackets are colored here; each attribute is colored on its
    // own.
    highlightInfo(attributesList.getFirstChild().getNode(), PhpHighlightingData.ATTRIBUTE);
    highlightInfo(attributesList.getLastChild().getNode(), PhpHighlightingData.ATTRIBUTE);

    if (PhpPsiUtil.isOfType(attributesList.getParent(), PhpElementTypes.CONSTANTS)) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attributes.are.inapplicable.for.constants"),
                            new PhpDeleteElementQuickFix(attributesList));
    }
    // Anything before the list except whitespace, comments and other attribute lists makes the
    // attribute misplaced.
    PsiElement prevInvalidSibling =
      PhpPsiUtil.getPrevSibling(attributesList, PsiWhiteSpace.class::isInstance, PsiComment.class::isInstance,
                                PhpAttributesList.class::isInstance);
    if (prevInvalidSibling != null) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attribute.must.be.first.child.of.parent.element"),
                            new PhpMoveAttributeToStartOfElementQuickFix(attributesList));
    }
  }

  @Override
  public void visitPhpAttribute(PhpAttribute attribute) {
    PsiElement lParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chLPAREN);
    PsiElement rParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chRPAREN);
    TextRange attributeTextRange = attribute.getTextRange();
    // With an argument list, only the name part and anything after the ")" are colored, so the
    // arguments keep their own coloring; otherwise the whole attribute is colored.
    if (lParen != null && rParen != null) {
      highlightInfo(TextRange.create(attributeTextRange.getStartOffset(), lParen.getTextRange().getStartOffset()),
                    PhpHighlightingData.ATTRIBUTE);
      highlightInfo(TextRange.create(rParen.getTextRange().getEndOffset(), attributeTextRange.getEndOffset()),
                    PhpHighlightingData.ATTRIBUTE);
    }
    else {
      highlightInfo(attributeTextRange, PhpHighlightingData.ATTRIBUTE);
    }

    ParameterList list = attribute.getParameterList();

    PsiElement child = list != null ? list.getFirstChild() : null;
    while (child != null) {
      // All children of the argument list are scanned, because "..." is a separate token and not
      // an argument.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.unpacking.in.attribute.argument.list"));
      }
      child = child.getNextSibling();
    }

    for (PsiElement parameter : attribute.getParameters()) {
      if (!PhpCodeValidationUtil.isAllowedAsConstantValue(parameter)) {
        createErrorAnnotation(holder, parameter, PhpBundle.message("constant.expression.contains.invalid.operations"));
      }
    }
  }

  @Override
  public void visitPhpCase(PhpCase phpCase) {
    List<PsiElement> expressions = PhpPsiUtil.getChildren(phpCase, PhpExpression.INSTANCEOF);

    // A single expression is valid; for more, the error runs from the comma before the second to
    // the end of the last.
    if (expressions.size() <= 1) return;
    PsiElement prevComma = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(expressions.get(1), true);
    if (prevComma == null) return;
    createErrorAnnotation(holder, TextRange.create(prevComma.getTextRange().getStartOffset(),
                                                   ContainerUtil.getLastItem(expressions).getTextRange().getEndOffset()),
                          PhpBundle.message("invalid.syntax.for.multiple.case.expressions"),
                          PhpSplitIntoSeparateCasesQuickFix.INSTANCE);
  }

  private static void removeBrackets(@NotNull final ClassReference classReference) {
    PsiElement sibling;
    // Deletes every bracket token directly after the reference, so "Foo[][]" becomes "Foo".
    while (PhpPsiUtil.isOfType(sibling = classReference.getNextSibling(), PhpTokenTypes.tsBRACKETS)) {
      sibling.delete();
    }
  }

  private static void replaceMultiAssignmentElement(@NotNull Project project, @NotNull PsiElement element,
                                                    PsiElement lParen,
                                                    PsiElement rParen,
                                                    String format) {
    // Without both parentheses there is no element text to extract, so nothing is replaced.
    if (lParen == null || rParen == null) {
      return;
    }

    // Takes the text between the parentheses; offsets are relative to the element, e.g. for
    // "list($a, $b)" it yields "$a, $b".
    String elementsText = element.getText().substring(lParen.getTextRangeInParent().getEndOffset(),
                                                      rParen.getTextRangeInParent().getStartOffset());
    String arrayText = String.format(format, elementsText);
    // The new text is parsed inside a dummy "list(...) = $a;" statement, and its first child
    // replaces the element.
    final MultiassignmentExpression multiAssignment = PhpPsiElementFactory.createPhpPsiFromText(project,
                                                                                                MultiassignmentExpression.class,
                                                                                                String.format("list(%s) = $a;",
                                                                                                              arrayText));
    element.replace(multiAssignment.getFirstPsiChild());
  }
}
