/*
 * Static helpers that edit PHP PSI trees, mostly by parsing a small text snippet with
 * PhpPsiElementFactory and then replacing, adding or deleting nodes. They insert statements and
 * class members without changing program meaning, and wrap, negate or replace expressions with
 * parentheses when operator grouping would otherwise change. They also rewrite namespace prefixes
 * in class references and use lists, remove use clauses and delimiter tokens, add @method tags and
 * doc comments, and set up a method body in the editor. Only setupMethodBody opens its own write
 * action, so callers of the other PSI-changing methods must already hold write access.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.MemberOrderService;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Final class with a private constructor, so it is never instantiated and holds only static
 * members.
 */
public final class PhpCodeEditUtil {

  private PhpCodeEditUtil() {
  }

  /**
   * Puts statement before the statement to which the guiding element belongs. It does not change the semantics of program.
   *
   * @param point        Guides to the statement before which new statement should be put in. Should be a closest parent of the new statement.
   * @param statement    New statement
   * @return added new statement
   */
  public static @NotNull Statement putStatementBefore(final @NotNull PsiElement point, final @NotNull Statement statement) {
    // The search is not strict, so point itself is the anchor when it is already a Statement.
    PsiElement anchor = PsiTreeUtil.getParentOfType(point, Statement.class, false);
    // A case clause is also a Statement, so the search moves one level up to the statement that
    // encloses the case.
    if (anchor instanceof PhpCase) {
      anchor = PsiTreeUtil.getParentOfType(anchor, Statement.class, true);
    }

    // When the nearest statement is a brace block, the anchor becomes the block's direct child
    // that holds point, so the new statement lands just before that child and inside the block.
    if (anchor instanceof GroupStatement) {
      anchor = findChildAncestor(anchor, point);
    }
    // Fails when point has no enclosing Statement.
    assert anchor != null;

    // When the anchor is the sole body of a control statement, adding a sibling would put the new
    // statement outside that body. For example, in if ($a) echo 1; the anchor is wrapped into if
    // ($a) { echo 1; }, and the new statement then goes inside the braces.
    PsiElement parent = anchor.getParent();
    // Add group statement to preserve program semantics
    // Parent statement can't contain two children as it is (except {})
    if (parent instanceof Statement && !(parent instanceof GroupStatement)) {
      // The copy must be taken before replace, because replace takes the original anchor out of
      // the tree.
      PsiElement anchorStatementCopy = anchor.copy();
      Project project = point.getProject();
      //noinspection ConstantConditions
      GroupStatement groupStatement = (GroupStatement)anchor.replace(
        PhpPsiElementFactory.createFromText(project, GroupStatement.class, "if(true){}"));
      // The {} parsed from the dummy if becomes the new body; the copy goes right after its first
      // child, the opening brace, and becomes the new anchor inside the braces.
      anchor = groupStatement.addAfter(anchorStatementCopy, groupStatement.getFirstChild());
    }

    //noinspection ConstantConditions
    return (Statement)anchor.getParent().addBefore(statement, anchor);
  }

  /**
   * Scans only the direct children of outerElement and returns the first one that contains
   * innerElement or is innerElement. The precondition is that innerElement lies strictly inside
   * outerElement.
   */
  private static @NotNull PsiElement findChildAncestor(@NotNull PsiElement outerElement, @NotNull PsiElement innerElement) {
    assert PsiTreeUtil.isAncestor(outerElement, innerElement, true);
    for (PsiElement curElement = outerElement.getFirstChild(); curElement != null; curElement = curElement.getNextSibling()) {
      if (PsiTreeUtil.isAncestor(curElement, innerElement, false)) {
        return curElement;
      }
    }
    assert false;
    return null;
  }

  /**
   * Builds a new detached expression from the text "(" + text + ")"; the input element is neither
   * changed nor moved.
   */
  public static @NotNull ParenthesizedExpression parenthesize(@NotNull PsiElement expression) {
    Project project = expression.getProject();
    String newText = "(" + expression.getText() + ")";
    ParenthesizedExpression parenthesized = PhpPsiElementFactory.createPhpPsiFromText(project, ParenthesizedExpression.class, newText);
    return parenthesized;
  }

  /**
   * References and already parenthesized expressions take "!" directly, so $x becomes !$x, while
   * $a && $b becomes !($a && $b) so that the negation covers the whole expression. The result is a
   * new detached element.
   */
  public static @NotNull UnaryExpression negate(@NotNull PhpExpression expression) {
    String expressionText = expression.getText();
    boolean dontNeedParensForNegation = expression instanceof PhpReference || expression instanceof ParenthesizedExpression;
    String parenthesizedIfNeededExpression = dontNeedParensForNegation ? expressionText : "(" + expressionText + ")";
    UnaryExpression negation =
      PhpPsiElementFactory.createPhpPsiFromText(expression.getProject(), UnaryExpression.class, "!" + parenthesizedIfNeededExpression);
    return negation;
  }

  /**
   * Parentheses are only considered when the replaced element sits directly inside another
   * expression; under a statement or any other non-expression parent the text is inserted as is.
   */
  private static boolean needToParenthesizeWhenReplace(@NotNull PsiElement elementToBeReplaced,
                                                       @NotNull PsiElement elementToReplace) {
    PsiElement parent = elementToBeReplaced.getParent();
    if (!(parent instanceof PhpExpression)) return false;
    // Any unary replacement inside an expression parent gets parentheses.
    if (elementToReplace instanceof UnaryExpression) {
      return true;
    }
    if (parent instanceof BinaryExpression) {
      // A binary expression placed into a binary parent needs no parentheses only when both share
      // the same operator and that operator is in tsASSOCIATIVE_OPS. A different operator, or the
      // same non-associative one, gets parentheses so the grouping stays as it was.
      if (elementToReplace instanceof BinaryExpression) {
        IElementType parentOperationType = ((BinaryExpression)parent).getOperationType();
        IElementType elementToReplaceOperationType = ((BinaryExpression)elementToReplace).getOperationType();
        return (parentOperationType != elementToReplaceOperationType) || !PhpCodeInsightUtil.tsASSOCIATIVE_OPS.contains(parentOperationType);
      }
    }
    else if (parent instanceof UnaryExpression) {
      return true;
    }
    return false;
  }

  /**
   * Returns the element that replace put into the tree, which is the parenthesized wrapper when
   * wrapping was needed, not elementToReplace itself.
   */
  public static PsiElement replace(@NotNull PsiElement elementToBeReplaced, @NotNull PsiElement elementToReplace) {
    if (needToParenthesizeWhenReplace(elementToBeReplaced, elementToReplace)) {
      return elementToBeReplaced.replace(parenthesize(elementToReplace));
    }
    return elementToBeReplaced.replace(elementToReplace);
  }

  public static boolean isEquivalent(@NotNull PsiElement sample, @NotNull PsiElement element) {
    // Structural equivalence is tried first. For two string literals it falls back to comparing
    // the strings PhpCodeInsightUtil.toString gives for both; a null result for sample counts as
    // not equivalent.
    if (PsiEquivalenceUtil.areElementsEquivalent(sample, element)) {
      return true;
    }
    if (sample instanceof StringLiteralExpression && element instanceof StringLiteralExpression) {
      String sampleString = PhpCodeInsightUtil.toString((StringLiteralExpression)sample);
      return sampleString != null && sampleString.equals(PhpCodeInsightUtil.toString((StringLiteralExpression)element));
    }
    return false;
  }

  /**
   * Outside a use list there are three cases: an empty name removes the namespace prefix, a lone
   * backslash rewrites the whole reference as fully qualified, and any other name replaces the
   * prefix or adds one. Inside a use list the work goes to replaceNamespaceReferenceForUse, with a
   * null name passed as "".
   */
  public static void replaceNamespaceReference(@NotNull PhpPsiElement classReference,
                                               @Nullable String newNamespaceQualifiedName,
                                               @Nullable PhpNamespaceReference namespaceReference) {
    PhpUseList useList = PhpUseImpl.getUseList(classReference);
    if (useList == null) {
      if (StringUtil.isEmpty(newNamespaceQualifiedName)) {
        if (namespaceReference != null) {
          // With no existing prefix and an empty new name there is nothing to remove, so the
          // reference stays unchanged.
          namespaceReference.delete();
        }
      }
      else if (PhpLangUtil.equals(newNamespaceQualifiedName, "\\")) {
        // The whole reference is rebuilt from text, so Foo becomes \Foo. A reference inside a doc
        // comment is parsed from a @var doc snippet so that its replacement is a PhpDocType.
        Project project = classReference.getProject();
        final String newReferenceText = newNamespaceQualifiedName + classReference.getName();
        PhpPsiElement newClassReference;
        if (classReference instanceof PhpDocPsiElement) {
          newClassReference = PhpPsiElementFactory.createPhpPsiFromText(project, PhpDocType.class, "/** @var " + newReferenceText + " */\n");
        }
        else {
          newClassReference = PhpPsiElementFactory.createClassReference(project, newReferenceText);
        }
        classReference.replace(newClassReference);
      }
      else {
        Project project = classReference.getProject();
        PhpNamespaceReference newNamespaceReference;
        if (classReference instanceof PhpDocPsiElement) {
          // The boolean argument is true only for references inside doc comments.
          newNamespaceReference = PhpPsiElementFactory.createNamespaceReference(project, newNamespaceQualifiedName, true);
        }
        else {
          newNamespaceReference = PhpPsiElementFactory.createNamespaceReference(project, newNamespaceQualifiedName, false);
        }
        if (namespaceReference != null) {
          namespaceReference.replace(newNamespaceReference);
        }
        else {
          // With no existing prefix, the new one is inserted before the reference's first child so
          // it comes before the class name.
          PsiElement insertAnchor = PsiTreeUtil.firstChild(classReference);
          classReference.addBefore(newNamespaceReference, insertAnchor);
        }
      }
    }
    else {
      replaceNamespaceReferenceForUse(StringUtil.notNullize(newNamespaceQualifiedName), classReference, true);
    }
  }

  /**
   * newNamespaceName always carries a trailing separator after the concat, and the branches below
   * compare it with a lone backslash. The holder is either a clause inside a use list or the list
   * itself; clauses under a group prefix are handled by moving or trimming that prefix.
   */
  public static void replaceNamespaceReferenceForUse(@NotNull final String newNamespaceQualifiedName,
                                                     @NotNull final PsiElement nsReferenceHolder,
                                                     final boolean updateGlobalName) {
    final String newNamespaceName = PhpLangUtil.concat(newNamespaceQualifiedName, "\\");
    final PhpUseList useList = PhpUseImpl.getUseList(nsReferenceHolder);
    if (useList != null) {
      final PhpNamespaceReference namespaceReference = useList.getNamespaceReference();
      if (namespaceReference == null) {
        // A use list without a shared group prefix keeps the namespace on each clause, so only
        // this holder's own reference is rewritten.
        updateSingleReference(nsReferenceHolder, newNamespaceName);
      }
      else {
        // The search for the enclosing use clause stops at a Statement, so use is null when the
        // holder is the list itself rather than one of its clauses.
        PhpUse use = PhpPsiUtil.getParentByCondition(nsReferenceHolder, true, PhpUse.INSTANCEOF, Statement.INSTANCEOF);
        final String globalName = namespaceReference.getFullName();
        //If newNamespaceName starts with the old namespace name, only the remaining part is updated
        if (use != null && newNamespaceName.startsWith(globalName)) {
          // Only the part after the first globalName.length() characters is written into the
          // clause, because the group prefix already supplies the leading part.
          updateSingleReference(nsReferenceHolder, newNamespaceName.substring(globalName.length()));
        }
        else if (updateGlobalName && use == null && !"\\".equals(newNamespaceName)) {
          // The holder is not inside a single clause, so its own reference is replaced outright,
          // unless the target is the global namespace, which goes to the last branch.
          updateSingleReference(nsReferenceHolder, newNamespaceName);
        }
        else {
          if (use != null) {
            String localName = PhpUseImpl.getReferenceText(use);
            String className = PhpLangUtil.toShortName(use.getFQN());
            String newFullName = PhpLangUtil.concat(newNamespaceName, className);
            // offset is how much longer newFullName is than the clause's text. When newFullName
            // ends with that text, its first offset characters become the new group prefix and the
            // clause text stays as it is.
            int offset = newFullName.length() - localName.length();
            if (updateGlobalName && newFullName.endsWith(localName) && offset != 0 && !"\\".equals(newNamespaceName)) {
              replaceReference(newFullName.substring(0, offset), namespaceReference);
            }
            else {
              // Otherwise the clause can't stay in its group, so it is re-created as a separate
              // use statement with the full new name, and the old clause is removed. Nothing
              // happens when no scope for a use statement is found.
              PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(useList);
              if (scope != null) {
                createNewUseAndDeleteOld(use, useList, newFullName, scope);
              }
            }
          }
          else if ("\\".equals(newNamespaceName)) {
            // Moving a group to the global namespace splits it: each clause becomes its own use
            // statement built from its reference text, and deleting the last clause also removes
            // the now empty list.
            PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(useList);
            if (scope != null) {
              for (PhpUse phpUse : useList.getDeclarations()) {
                createNewUseAndDeleteOld(phpUse, useList, PhpUseImpl.getReferenceText(phpUse), scope);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Keeps the keyword from PhpGroupUseElement.getKeyword and the clause's alias. The new statement
   * is inserted before the old clause is deleted.
   */
  private static void createNewUseAndDeleteOld(@NotNull final PhpUse use,
                                               @NotNull final PhpUseList useList,
                                               @NotNull final String newFullName,
                                               @NotNull final PhpPsiElement scope) {
    final String keyword = PhpGroupUseElement.getKeyword(use, useList);
    PhpAliasImporter.insertUseStatementWithKeyword(keyword, PhpLangUtil.toFQN(newFullName), use.getAliasName(), scope);
    deleteUseOrUseList(use, useList);
  }

  private static void updateSingleReference(@NotNull PsiElement nsReferenceHolder, @NotNull String newNamespaceName) {
    // If the holder has a namespace reference child, that child is replaced or deleted. Otherwise
    // a new prefix is inserted before its identifier. With neither child nothing changes.
    PsiElement reference = PhpPsiUtil.getChildOfType(nsReferenceHolder, PhpElementTypes.NS_REFERENCE);
    if (reference != null) {
      replaceReference(newNamespaceName, reference);
    }
    else {
      PsiElement identifier = PhpPsiUtil.getChildOfType(nsReferenceHolder, PhpTokenTypes.IDENTIFIER);
      if (identifier != null) {
        Project project = nsReferenceHolder.getProject();
        String name = PhpLangUtil.toName(newNamespaceName);
        nsReferenceHolder.addBefore(PhpPsiElementFactory.createNamespaceReference(project, name, false), identifier);
      }
    }
  }

  /**
   * When the name reduces to empty, the prefix is deleted, which leaves the reference unqualified.
   */
  private static void replaceReference(@NotNull String newNamespaceName, @NotNull PsiElement reference) {
    String name = PhpLangUtil.toName(newNamespaceName);
    if (StringUtil.isEmpty(name)) {
      reference.delete();
    }
    else {
      reference.replace(PhpPsiElementFactory.createNamespaceReference(reference.getProject(), name, false));
    }
  }

  /**
   * Removes one clause together with its comma. For use A, B; deleting B removes everything from
   * just after A up to B. Deleting A, the first clause, removes from A up to just before B. A sole
   * clause, or a null use, deletes the whole list.
   */
  public static void deleteUseOrUseList(@Nullable PhpUse use, @NotNull PhpUseList useList) {
    if (use == null) {
      useList.delete();
    }
    else {
      PsiElement prev = PhpPsiUtil.getPrevSiblingByCondition(use, PhpUse.INSTANCEOF);
      if (prev != null) {
        use.getParent().deleteChildRange(prev.getNextSibling(), use);
      }
      else {
        PsiElement next = PhpPsiUtil.getNextSiblingByCondition(use, PhpUse.INSTANCEOF);
        if (next != null) {
          use.getParent().deleteChildRange(use, next.getPrevSibling());
        }
        else {
          useList.delete();
        }
      }
    }
  }

  /**
   * Does nothing when the clause is not inside a use list.
   */
  public static void deleteUse(@NotNull PhpUse use) {
    PhpUseList useList = PhpUseImpl.getUseList(use);
    if (useList != null) {
      deleteUseOrUseList(use, useList);
    }
  }

  /**
   * Delete a delivery of a statement
   * If the statement is the only one left in its parent, its parent is also removed
   *
   * @param element Guides to the statement that should be deleted with a delivery for example `else`
   */
  public static void removeStatementWithDelivery(final @NotNull PsiElement element, final @Nullable IElementType delivery) {
    removeStatementWithDelivery(element, delivery, true);
  }


  /**
   * Delete a delivery of a statement
   *
   * @param element Guides to the statement that should be deleted with a delivery for example `else`
   * @param deleteParent flag for deletion parent of an element when it is the only element left
   */
  public static void removeStatementWithDelivery(final @NotNull PsiElement element,
                                                 final @Nullable IElementType delivery,
                                                 boolean deleteParent) {
    // A detached element has no parent, so there is nothing to delete.
    PsiElement parentElement = element.getParent();
    if (parentElement == null) {
      return;
    }

    if (delivery == null) {
      // With no delimiter type, only the element itself is removed.
      parentElement.deleteChildRange(element, element);
      return;
    }

    // When the element is the parent's only child, removing it would leave an empty parent, so
    // deleteParent decides which of the two is deleted.
    if (parentElement.getChildren().length == 1) {
      if (deleteParent) {
        parentElement.delete();
      } else {
        element.delete();
      }
      return;
    }

    // The delimiter token is looked for first before the element and then after it. Adjacent
    // whitespace on the far side of the token is removed too. If neither neighbour matches,
    // nothing is deleted.
    PsiElement prevElement = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true);
    if (PhpPsiUtil.isOfType(prevElement, delivery)) {
      PsiElement prevPrevElement = PhpPsiUtil.getPrevSibling(prevElement);
      PsiElement leftIndex = prevPrevElement instanceof PsiWhiteSpace ? prevPrevElement : prevElement;
      parentElement.deleteChildRange(leftIndex, element);
    } else {
      PsiElement nextElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true);
      if (PhpPsiUtil.isOfType(nextElement, delivery)) {
        PsiElement nextNextElement = PhpPsiUtil.getNextSibling(nextElement);
        PsiElement nextIndex = nextNextElement instanceof PsiWhiteSpace ? nextNextElement : nextElement;
        parentElement.deleteChildRange(element, nextIndex);
      }
    }
  }


  public static PsiElement insertDocMethodBeforeClass(@NotNull PhpClass clazz, PsiElement docMethod) {
    PhpDocComment docComment = clazz.getDocComment();
    if (docComment != null) {
      final PhpDocMethod[] methods = docComment.getMethods();
      final int docOffset = docComment.getTextRange().getStartOffset();
      if (methods.length > 0) {
        final PhpDocMethod method = methods[0];
        if (method != null) {
          PsiElement parent = method.getParent();
          final int methodOffset = parent.getTextRange().getStartOffset();
          final int offset = methodOffset - docOffset;
          return insertDocMethod(docMethod, docComment, offset, true);
        }
        return null;
      }
      // Before the last child, no asterisk is added, since nothing follows the entry on its new
      // line except what was already there.
      final int offset = docComment.getLastChild().getTextRange().getStartOffset() - docOffset;
      return insertDocMethod(docMethod, docComment, offset, false);
    }
    PhpDocComment element = PhpPsiElementFactory.createFromText(clazz.getProject(), PhpDocComment.class, " /**\n" + docMethod.getText() + "\n*/");
    if (element != null) {
      final PsiElement parent = clazz.getParent();
      parent.addBefore(element, clazz);
      // If whitespace precedes the parsed comment, a copy of it is added before the class, so it
      // sits between the new comment and the class.
      PsiElement singleLineSeparator = element.getPrevSibling();
      if (PhpPsiUtil.isOfType(singleLineSeparator, TokenType.WHITE_SPACE)) {
        parent.addBefore(singleLineSeparator, clazz);
      }
    }
    return element;
  }

  /**
   * The whole comment is re-parsed from the split text and replaced. If parsing returns null, the
   * old comment stays and null is returned.
   */
  private static PsiElement insertDocMethod(PsiElement docMethod, PhpDocComment docComment, int offset, boolean withAsteriks) {
    String text = docComment.getText();
    String firstPart = text.substring(0, offset);
    String secondPart = text.substring(offset);
    PsiElement newDoc = PhpPsiElementFactory.createFromText(docComment.getProject(), PhpDocComment.class, firstPart + docMethod.getText() + "\n" + (withAsteriks ? "* " : "") + secondPart);
    if (newDoc != null) {
      docComment.replace(newDoc);
    }
    return newDoc;
  }

  public static PsiElement insertClassMemberWithPhpDoc(@NotNull PhpClass clazz, @NotNull PsiElement member, @Nullable PhpDocComment comment) {
    final PsiElement inserted = insertClassMember(clazz, member);
    if (inserted != null && comment != null) {
      // The doc comment is added immediately before the member as it was inserted, in the same
      // parent.
      inserted.getParent().addBefore(comment, inserted);
    }
    return inserted;
  }

  public static PsiElement insertClassMember(@NotNull PhpClass clazz, @NotNull PsiElement member) {
    CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(clazz.getContainingFile(), PhpLanguage.INSTANCE);
    MemberOrderService service = ApplicationManager.getApplication().getService(MemberOrderService.class);
    // The anchor comes from the code style's arrangement settings for PHP. A null anchor, or the
    // class itself, means there is no member to follow.
    PsiElement anchor = service.getAnchor(member, settings, clazz);

    if (anchor != null && anchor != clazz) {
      PsiElement lastSiblingComment = findLastRelatedComment(anchor);
      // Plain comments trailing the anchor are skipped, so the new member goes after them and
      // doesn't split a comment away from the member it follows.
      return clazz.addAfter(member, lastSiblingComment == null ? anchor : lastSiblingComment);
    }
    return clazz.addBefore(member, getBeforeAnchorForClassMember(clazz));
  }

  /**
   * Walks forward over whitespace and plain comments after the anchor and returns the last such
   * comment. It stops at the first other element or at a doc comment, because a doc comment
   * belongs to the next member. For example, after $a; // note it returns // note.
   */
  private static @Nullable PsiElement findLastRelatedComment(@NotNull PsiElement anchor) {
    PsiElement e = anchor.getNextSibling();
    PsiElement lastComment = null;

    while (e != null) {
      if (e instanceof PsiWhiteSpace) {
        // do nothing
      } else if (!(e instanceof PsiComment) || e instanceof PhpDocComment) {
        // element is not a plain comment
        break;
      } else {
        lastComment = e;
      }

      e = e.getNextSibling();
    }

    return lastComment;
  }

  private static @Nullable PsiElement getBeforeAnchorForClassMember(@NotNull PhpClass clazz) {
    PsiElement firstChild = clazz.getFirstChild();
    // The first field group, constant group or method after the class's first child is the member
    // the new one goes before.
    PsiElement firstMember = firstChild == null ? null
                                                : PhpPsiUtil.findNextSiblingOfAnyType(firstChild, PhpElementTypes.CLASS_FIELDS,
                                                                                      PhpElementTypes.CLASS_CONSTANTS,
                                                                                      PhpStubElementTypes.CLASS_METHOD);

    if (firstMember == null) {
      // A class without members falls back to its last child.
      return clazz.getLastChild();
    }

    PsiElement comment = null;
    // The member's doc comment is preferred as the anchor, so the new member goes above the doc
    // block rather than between it and its member. For field and constant groups, the comment
    // comes from the first Field inside the group.
    if (firstMember instanceof PhpNamedElement) {
      comment = ((PhpNamedElement)firstMember).getDocComment();
    } else if (PhpPsiUtil.isOfType(firstMember, PhpElementTypes.CLASS_FIELDS) || PhpPsiUtil.isOfType(firstMember, PhpElementTypes.CLASS_CONSTANTS)) {
      Field field = PhpPsiUtil.getChildByCondition(firstMember, Field.INSTANCEOF);
      if (field != null) {
        comment = field.getDocComment();
      }
    }

    return comment != null ? comment : firstMember;
  }

  public static @Nullable PhpClass findClassAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    final int caretOffset = editor.getCaretModel().getOffset();
    // The search is not strict, so a class starting exactly at the caret offset is also found.
    return PsiTreeUtil.findElementOfClassAtOffset(file, caretOffset, PhpClass.class, false);
  }

  /**
   * Returns the range the comment covers after formatting, or its PSI range when the file has no
   * document.
   */
  public static TextRange insertDocCommentBeforeAndGetTextRange(@NotNull PsiElement element, @NotNull PhpDocComment docComment) {
    PsiElement parent = element.getParent();
    PsiElement added = parent.addBefore(docComment, element);
    return reformatDocComment(element.getProject(), parent, added);
  }

  private static TextRange reformatDocComment(Project project, PsiElement parent, PsiElement docComment) {
    if (docComment == null) {
      return null;
    }
    final PsiFile psiFile = parent.getContainingFile();
    PsiDocumentManager docManager = PsiDocumentManager.getInstance(project);
    Document doc = docManager.getDocument(psiFile);
    if (doc != null) {
      // The range marker follows the comment through the commit and reformat below, so the offsets
      // read at the end reflect the formatted text.
      RangeMarker rangeMarker = doc.createRangeMarker(docComment.getTextRange());
      // Pending PSI changes block the document; they are flushed and committed first so that
      // findElementAt sees the newly added comment.
      if (docManager.isDocumentBlockedByPsi(doc)) {
        docManager.doPostponedOperationsAndUnblockDocument(doc);
        docManager.commitDocument(doc);
      }
      PsiElement docStart = psiFile.findElementAt(rangeMarker.getStartOffset());
      // Formatting only happens when the marker's start still lands on a doc comment start token;
      // the token's parent is the comment node, which is reformatted within its tree parent.
      if (PhpPsiUtil.isOfType(docStart, PhpDocTokenTypes.DOC_COMMENT_START)) {
        final ASTNode newDocNode = docStart.getParent().getNode();
        CodeStyleManager.getInstance(project).reformatNewlyAddedElement(newDocNode.getTreeParent(), newDocNode);
      }
      TextRange result = TextRange.create(rangeMarker.getStartOffset(), rangeMarker.getEndOffset());
      // The offsets are copied into a TextRange before the marker is disposed, since a disposed
      // marker no longer tracks edits.
      rangeMarker.dispose();
      return result;
    }
    return docComment.getTextRange();
  }

  public static void setupMethodBody(@NotNull Project project) {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) {
      return;
    }
    ApplicationManager.getApplication().runWriteAction(() -> {
      // The document is committed first so the PSI lookups below match any unsaved edits.
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
      if (file == null) {
        return;
      }
      CaretModel caretModel = editor.getCaretModel();
      // The element just before the caret is used. A null method gives a null body, and then
      // nothing happens.
      final Method method = PsiTreeUtil.findElementOfClassAtOffset(file, caretModel.getOffset() - 1, Method.class, false);
      GroupStatement methodBody = PsiTreeUtil.getChildOfType(method, GroupStatement.class);
      if (methodBody == null) {
        return;
      }
      List<PsiElement> statements = collectStatements(methodBody);
      if (statements.isEmpty()) {
        // For an empty body the caret goes one character past the opening brace. Indentation for
        // that offset is inserted at the caret, and then a newline is inserted without moving the
        // caret, so the caret ends up on an indented blank line inside the braces.
        PsiElement openBrace = PhpPsiUtil.getChildOfType(methodBody, PhpTokenTypes.chLBRACE);
        if (openBrace == null) {
          return;
        }
        int offset = openBrace.getTextRange().getEndOffset();
        caretModel.moveToOffset(offset + 1);
        EditorModificationUtil.insertStringAtCaret(editor, StringUtil.notNullize(CodeStyleManager.getInstance(project).getLineIndent(file, offset)));
        EditorModificationUtil.insertStringAtCaret(editor, "\n", false, false);
      }
      else {
        // For a non-empty body, everything from the start of the first collected element to the
        // end of the last one is selected, with the caret at the start.
        int startOffset = statements.get(0).getTextRange().getStartOffset();
        int endOffset = statements.get(statements.size() - 1).getTextRange().getEndOffset();
        caretModel.moveToOffset(startOffset);
        editor.getSelectionModel().setSelection(startOffset, endOffset);
      }
    });
  }

  /**
   * Collects each child found by stepping past whitespace from the first child, except the opening
   * and closing braces, in source order.
   */
  private static @NotNull List<PsiElement> collectStatements(@NotNull GroupStatement bodyStatement) {
    List<PsiElement> result = new SmartList<>();
    PsiElement s = bodyStatement.getFirstChild();
    while (s != null) {
      if (!PhpPsiUtil.isOfType(s, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE)) {
        result.add(s);
      }
      s = PhpPsiUtil.getNextSiblingIgnoreWhitespace(s, true);
    }
    return result;
  }
}
