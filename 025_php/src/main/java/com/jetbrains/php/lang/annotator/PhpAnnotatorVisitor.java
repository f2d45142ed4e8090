package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.Collections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private static final TokenSet POSSIBLE_TYPE_HINT = TokenSet.create(PhpTokenTypes.kwARRAY,
                                                                     PhpTokenTypes.kwCALLABLE,
                                                                     PhpElementTypes.CLASS_REFERENCE,
                                                                     PhpDocElementTypes.phpDocType);
  private static final TokenSet ASSIGNABLE_TOKENS = TokenSet.orSet(
    PhpElementTypes.ASSIGNABLE,
    TokenSet.create(PhpElementTypes.ARRAY_CREATION_EXPRESSION)
  );
  @NotNull
  private static final PhpType ITERATOR_TRAVERSABLE_TYPE = new PhpType().add("\\Traversable").add("\\Iterator");

  private final AnnotationHolder holder;

  private static final boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();

  private static final PhpType GENERATOR_TYPE = new PhpType().add("\\Generator");
  private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType().add("\\Iterator").add("\\Traversable").add("\\iterable");
  private static final TokenSet UNSUPPORTED_OPERATORS_FOR_ARRAYS = TokenSet.create(PhpTokenTypes.opMINUS,
                                                                                   PhpTokenTypes.opMUL,
                                                                                   PhpTokenTypes.opDIV);

  public PhpAnnotatorVisitor(AnnotationHolder holder) {
    this.holder = holder;
  }

  @Override
  public void visitElement(final @NotNull PsiElement element) {
    if (element instanceof LeafPsiElement) {
      // The comparison ignores case because PHP keywords are case-insensitive, so "MATCH" is
      // reserved as well.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER) && "match".equalsIgnoreCase(element.getText())) {
        if (PhpLanguageFeature.MATCH_EXPRESSION.isSupported(element.getProject()) && !isAllowedMatchIdentifierContext(element)) {
          createErrorAnnotation(holder, element, PhpBundle.message("cannot.use.match.as.identifier"));
        }
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.PHP_CLOSING_TAG) && "__halt_compiler();".equals(element.getText())) {
        // The halt-compiler token must sit directly in a file or namespace body; the grandparent
        // is checked because its parent is the enclosing statement group.
        PsiElement grandParent = element.getParent().getParent();
        if (!(grandParent instanceof PhpFile) && !(grandParent instanceof PhpNamespace)) {
          createErrorAnnotation(holder, element, PhpBundle.message("halt.compiler.can.only.be.used.from.the.outermost.scope"));
        }
      }
    }
  }

  /**
   * These parents are places where "match" is a member, namespace or reference name rather than a
   * keyword.
   */
  private static boolean isAllowedMatchIdentifierContext(@NotNull PsiElement matchIdentifier) {
    PsiElement parent = matchIdentifier.getParent();
    return parent instanceof PhpClassMember
           || parent instanceof MemberReference
           || parent instanceof PhpNamespace
           || parent instanceof PhpNamespaceReference;
  }

  @Override
  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    super.visitPhpGroupStatement(groupStatement);

    PsiElement child = groupStatement.getFirstChild();
    if (PhpPsiUtil.isOfType(child, PhpElementTypes.EMPTY_INPUT)) {
      holder.newAnnotation(HighlightSeverity.WEAK_WARNING, PhpBundle.message("inspection.message.code.fragment.too.complex.to.parse.this.piece.code.will.be.treated.as.plain.text"))
        .range(child).create();
    }
  }

  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    super.visitPhpNamespace(namespace);

    checkControlFlow(namespace);

    PsiElement firstChild = namespace.getFirstChild();
    PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);
    if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.kwNAMESPACE)) {
      createErrorAnnotation(holder, nextSibling, PhpBundle.message("namespace.cannot.start.with.namespace.due.to.conflict.with.ns.relative.names"));
    }

    // The global namespace, whose FQN is "\\", may only be declared with braces.
    if ("\\".equals(namespace.getFQN()) && !namespace.isBraced() && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("global.namespace.should.use.braced.syntax"));
    }

    PsiElement parent = namespace.getParent();
    // A namespace is top level only when its parent group belongs directly to the file; anything
    // deeper is nested.
    if ((!(parent instanceof GroupStatement) || !(parent.getParent() instanceof PhpFile)) && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("namespace.declarations.cannot.be.nested"));
    }

    highlightInfo(namespace.getNameNode(), PhpHighlightingData.IDENTIFIER);
  }

  @Override
  public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    super.visitPhpStaticStatement(staticStatement);

    for (AssignmentExpression expression : staticStatement.getDeclarations()) {
      PhpPsiElement value = expression.getValue();
      if (value != null && !PhpCodeValidationUtil.isAllowedAsStaticValue(value)) {
        createErrorAnnotation(holder, value, PhpBundle.message("expression.is.not.allowed.as.static.initializer"));
      }
    }
  }

  @Override
  public void visitPhpAssignmentExpression(AssignmentExpression expr) {
    super.visitPhpAssignmentExpression(expr);
    checkIsVariableAssignable(expr.getVariable());
  }

  /**
   * Recurses through array values and chained assignments so every leaf target is checked. The
   * order of the branches matters: $this and temporary expressions are reported before the generic
   * not-assignable error, and a nullsafe access is only reported once the target is otherwise
   * assignable.
   */
  private void checkIsVariableAssignable(@Nullable PsiElement element) {
    if (element == null) {
      return;
    }
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      checkIsVariableAssignable(((PhpPsiElement)element).getFirstPsiChild());
    }
    else if (element instanceof AssignmentExpression) {
      checkIsVariableAssignable(((AssignmentExpression)element).getVariable());
      checkIsVariableAssignable(((AssignmentExpression)element).getValue());
    }
    else if ((element instanceof Variable && PhpLangUtil.equalsVariableNames("this", ((Variable)element).getName()))) {
      createErrorAnnotation(holder, element, PhpBundle.message("this.reassignment.is.not.allowed"));
    }
    else if (isTemporaryExpression(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("cant.use.temporary.expression.in.write.context"));
    }
    else if (!isAssignable(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("expression.is.not.assignable"));
    }
    else if (element instanceof MemberReference && ((MemberReference)element).hasNullSafeDereference()) {
      createErrorAnnotation(holder, element, PhpBundle.message("can.t.use.nullsafe.operator.in.write.context"));
    }
  }

  private static boolean isAssignable(PsiElement element) {
    // A class constant reached through a variable looks like a field reference but cannot be
    // written.
    if (element instanceof FieldReference && PhpPsiUtil.classConstantReferenceViaVariable((FieldReference)element)) {
      return false;
    }
    return PhpPsiUtil.isOfType(element, ASSIGNABLE_TOKENS);
  }

  /**
   * Decides whether a write target is rooted in a temporary value. Variables and class references
   * end the chain as non-temporary; member and array accesses recurse into their base, and a
   * function call base stops the recursion and counts as non-temporary.
   */
  private static boolean isTemporaryExpression(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    if (element instanceof Variable) return false;
    if (element instanceof ClassReference) return false;
    if (element instanceof MemberReference) {
      PhpExpression reference = ((MemberReference)element).getClassReference();
      return !(reference instanceof FunctionReference) && isTemporaryExpression(reference);
    }
    if (element instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)element).getValue();
      return !(value instanceof FunctionReference) && isTemporaryExpression(value);
    }
    // A nested array inside a list element is a destructuring target, not a temporary.
    if (element instanceof ArrayCreationExpression && PhpPsiUtil.isOfType(element.getParent(), PhpElementTypes.ARRAY_VALUE)) {
      return false;
    }

    if (element instanceof PhpPsiElement && PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      PhpPsiElement value = ((PhpPsiElement)element).getFirstPsiChild();
      return !(value instanceof ArrayCreationExpression) && isTemporaryExpression(value);
    }
    return true;
  }

  @Override
  public void visitPhpExpression(PhpExpression expression) {
    super.visitPhpExpression(expression);

    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.NUMBER)) {
      // A double underscore anywhere in the number text is reported, since PHP allows only single
      // separators between digits.
      if (expression.getText().contains("__")) {
        createErrorAnnotation(holder, expression, PhpBundle.message("multiple.subsequent.underscores.in.a.numeric.literal.are.not.allowed"),
                              new PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix(expression));
      }
      PsiElement child = expression.getFirstChild();
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.OCTAL_INTEGER)) {
        String text = PhpPsiUtil.getLiteralText(expression);

        // Digits 8 and 9 are not octal, so such a literal parses differently from how it reads.
        if (text.indexOf('8') >= 0 || text.indexOf('9') >= 0) {
          createErrorAnnotation(holder, expression, PhpBundle.message("invalid.octal.literal.won.t.be.reported.by.php.but.will.work.incorrectly"));
        }
      }
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    super.visitPhpArrayCreationExpression(expression);

    MultiassignmentExpression parent =
      (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(expression, false, MultiassignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
    // Only arrays inside the left side of a multi-assignment count as targets; arrays in the value
    // part still get the empty-element check.
    boolean multiAssignmentVariable = parent != null && PsiTreeUtil.isAncestor(parent.getFirstPsiChild(), expression, false);

    if (!multiAssignmentVariable) {
      // a comma not preceded by an element marks an empty array element
      boolean expectedDelimiter = false;
      for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opCOMMA)) {
          if (!expectedDelimiter) {
            createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.empty.array.elements.in.arrays"));
          }
          expectedDelimiter = false;
        }
        else if (child instanceof ArrayHashElement || PhpPsiUtil.isOfType(child, PhpElementTypes.ARRAY_VALUE)) {
          expectedDelimiter = true;
        }
      }
    }

    if (PhpLanguageFeature.SPREAD_OPERATOR_IN_ARRAY.isSupported(expression.getProject())) {
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
        checkPossibleUnpackedArgument(child, multiAssignmentVariable);
      }
    }
  }

  private void checkPossibleUnpackedArgument(PhpPsiElement child, boolean multiAssignmentVariable) {
    if (child instanceof ArrayHashElement) {
      PhpPsiElement key = ((ArrayHashElement)child).getKey();
      if (key != null) {
        if (ArrayCreationExpressionImpl.isUnpackedArrayArgument(key.getParent())) {
          createErrorAnnotation(holder, key.getParent(), PhpBundle.message("it.s.not.possible.to.unpack.array.key"));
        }
      }
      PhpPsiElement value = ((ArrayHashElement)child).getValue();
      if (value != null && ArrayCreationExpressionImpl.isUnpackedArrayArgument(value.getParent())) {
        createErrorAnnotation(holder, value.getParent(), PhpBundle.message("it.s.not.possible.to.unpack.array.value.with.associated.key"));
      }
    }
    else if (ArrayCreationExpressionImpl.isUnpackedArrayArgument(child)) {
      if (multiAssignmentVariable) {
        createErrorAnnotation(holder, child, PhpBundle.message("spread.operators.in.arrays.are.not.supported.for.multiassignments.variables"));
      }
      else if (PhpPsiUtil.isOfType(child.getFirstChild().getNextSibling(), PhpTokenTypes.opBIT_AND)) {
        createErrorAnnotation(holder, child, PhpBundle.message("it.s.not.possible.to.unpack.array.argument.by.reference"));
      }
    }
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    super.visitPhpArrayAccessExpression(expression);

    PsiElement index = expression.getIndex();
    // An index equal to the value, or an empty index as in $a[], is the append form; it is only
    // legal in write contexts, which the checks below look for before reporting a read.
    if (index != expression.getValue() && (index == null || index.getTextLength() == 0)) {
      PsiElement parent = expression.getParent();

      // Nested accesses, list targets, arguments and field chains may take $a[] in write position,
      // so no error is reported inside them.
      if (parent instanceof ArrayAccessExpression || parent instanceof MultiassignmentExpression ||
          parent instanceof ParameterList || parent instanceof FieldReference) {
        return;
      }

      AssignmentExpression assignmentExpression =
        (AssignmentExpression)PhpPsiUtil.getParentByCondition(parent, false, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
      if (assignmentExpression != null) {
        Collection<? extends PsiElement> variables = assignmentExpression instanceof MultiassignmentExpression
                                                   ? ((MultiassignmentExpression)assignmentExpression).getVariables()
                                                   : Collections.singleton(assignmentExpression.getVariable());
        // The expression is itself an assignment target, so it is written, not read.
        if (variables.contains(expression)) {
          return;
        }
        // Covers chained assignments where the enclosing target is itself being assigned, so the
        // value is forwarded into a write.
        if (assignmentExpression.getValue() == expression) {
          PsiElement parentOfParent = parent.getParent();
          if (parentOfParent instanceof AssignmentExpression && ((AssignmentExpression)parentOfParent).getVariable() == parent) {
            return;
          }
        }
        // Assigning by reference to $a[] creates the element, which is a write.
        if (PhpWorkaroundUtil.isAssignByReference(assignmentExpression)) {
          return;
        }
      }

      createErrorAnnotation(holder, expression, PhpBundle.message("cannot.use.for.reading"));
    }
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    if (PhpPsiUtil.isOfType(comment, PhpTokenTypes.LINE_COMMENT)) {
      // Lines starting with "#[" are attribute syntax in newer PHP; they are still given comment
      // highlighting here.
      if (comment.getText().startsWith("#[")) {
        highlightInfo(comment.getNode(), PhpHighlightingData.COMMENT);
      }
    }
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    super.visitPhpUnaryExpression(expr);
    ASTNode node = expr.getNode();
    PhpPsiElement value = expr.getValue();
    if (node != null) {
      IElementType elementType = node.getElementType();
      if (elementType == PhpElementTypes.CLONE_EXPRESSION) {
        if (value instanceof PhpTypedElement) {
          PhpType phpType = ((PhpTypedElement)value).getGlobalType();

          // An ambiguous type is not checked, to avoid reporting a clone that may be valid.
          if (!phpType.isAmbiguous() && !methodCloneCanBeCalled(expr, phpType)) {
            createErrorAnnotation(holder, value, PhpBundle.message("call.to.method.clone.from.invalid.context"));
          }
        }
      } else if (elementType == PhpElementTypes.CAST_EXPRESSION) {
        PsiElement operation = expr.getOperation();
        if (operation == null) {
          return;
        }
        TextRange castKeywordRange = getCastKeywordRange(operation);
        if (castKeywordRange == null) {
          return;
        }
        // getCastKeywordRange yields offsets relative to the operation, so they are shifted by its
        // start offset to become file offsets.
        TextRange rangeToHighlight = castKeywordRange.shiftRight(operation.getTextRange().getStartOffset());
        highlightInfo(rangeToHighlight, PhpHighlightingData.PRIMITIVE_TYPE_HINT);
      }
    }
    if (value != null && PhpPsiUtil.isOfType(expr.getOperation(),
                                             com.jetbrains.php.lang.parser.parsing.expressions.UnaryExpression.INC_DEC_OPERATORS)) {
      checkIsVariableAssignable(value);
    }
  }

  public static @Nullable TextRange getCastKeywordRange(@NotNull PsiElement operation) {
    String text = operation.getText();
    // take other than the first and last character (braces)
    int start = 1, end = text.length() - 1;
    while (start < text.length() - 1 && Character.isWhitespace(text.charAt(start))) start++;
    while (end > 1 && Character.isWhitespace(text.charAt(end - 1))) end--;
    if (start >= end) return null;
    return TextRange.create(start, end);
  }

  private static boolean methodCloneCanBeCalled(UnaryExpression expr, PhpType phpType) {
    // Any null, mixed or callable member of the type, or an unknown class, makes clone acceptable,
    // so a single permissive type ends the search with true.
    for (String type : phpType.getTypes()) {
      if (PhpType.isNull(type) ||
          PhpType.isMixedType(type) ||
          PhpType.isCallableType(type))
      {
        return true;
      }
      // Only class-like types are looked up in the index; the lowercase copy lets "Object" in any
      // case pass the object check.
      if (!PhpType.isPrimitiveType(type) && !PhpType.isPluralType(type) || PhpType.isObject(StringUtil.toLowerCase(type))) {
        Collection<PhpClass> classes = PhpIndex.getInstance(expr.getProject()).getClassesByFQN(type);

        if (classes.isEmpty()) {
          return true;
        }

        for (PhpClass clazz : classes) {
          final Method clone = clazz.findMethodByName("__clone");
          final PhpModifier.Access access = clone == null ? null : clone.getAccess();

          // No __clone or a public one allows cloning from anywhere. Otherwise the caller must be
          // the class itself, or a subclass when the method is protected; private ones pass only
          // from the same class.
          if (clone == null || access == PhpModifier.Access.PUBLIC) {
            return true;
          }
          else {
            PsiElement callerClass = PhpPsiUtil.getParentByCondition(expr, false, PhpClass.INSTANCEOF);
            String caller = callerClass != null ? ((PhpClass)callerClass).getFQN() : null;
            if (caller != null) {
              if (PhpLangUtil.equalsClassNames(caller, type) ||
                  access == PhpModifier.Access.PROTECTED && PhpType.findSuper(type, caller, PhpIndex.getInstance(expr.getProject()))) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    super.visitPhpBinaryExpression(expression);
    // Only the outermost concatenation is annotated, so a chain like $a.$b.$c gets one annotation
    // instead of one per level.
    if (expression instanceof ConcatenationExpression && !(expression.getParent() instanceof ConcatenationExpression)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(PhpHighlightingData.PHP_CONCATENATION).create();

    }
    if (expression.getOperationType() == PhpTokenTypes.kwINSTANCEOF) {
      PsiElement rightOperand = expression.getRightOperand();
      if (rightOperand != null) {
        // The right side of instanceof must name a class or hold an object, not be a call.
        if (isFunction(rightOperand)) {
          createErrorAnnotation(holder, rightOperand, PhpBundle.message("function.call.is.not.allowed.here"));
        }
        else if (PhpPsiUtil.isOfType(rightOperand, PhpElementTypes.CLASS_REFERENCE)) {
          highlightInfo(rightOperand.getNode(), PhpHighlightingData.CLASS);
        }
      }
    }
    checkOperatorsArraySupport(expression);
  }

}
