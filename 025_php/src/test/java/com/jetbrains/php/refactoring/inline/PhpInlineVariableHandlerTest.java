/*
 * Runs the PHP inline-variable handler registered under InlineActionHandler.EP_NAME on hand-built
 * methods and checks each method's text afterwards. loadPlugins finds the handler once in the
 * extension list and stores it for all tests. inline opens an editor on the file's document with
 * the caret at the element's start and calls inlineElement there. The tests cover a plain
 * assignment whose value replaces each read, a parameter with no assignment, and a variable also
 * changed by +=. In the last two the handler throws RefactoringErrorHintException and the text is
 * left as it was.
 */
package com.jetbrains.php.refactoring.inline;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.mock.MockProject;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpFlowTrees.assign;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The registered inline handler, run from an editor at a variable, puts its value in place of its reads and drops the assignment. */
class PhpInlineVariableHandlerTest {
  /**
   * Set once in loadPlugins and shared by every test.
   */
  private static PhpInlineVariableHandler handler;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    // orElseThrow fails the whole class when no PhpInlineVariableHandler is registered.
    handler = InlineActionHandler.EP_NAME.getExtensionList().stream().filter(PhpInlineVariableHandler.class::isInstance)
      .map(PhpInlineVariableHandler.class::cast).findFirst().orElseThrow();
  }

  /** Inlines the element from an editor of its file, the caret on it, as the host calls the handler. */
  private static void inline(PhpFileImpl file, PsiElement element) {
    Project project = file.getProject();
    // The editor is opened on the document PsiDocumentManager holds for the file, together with
    // the project.
    EditorImpl editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(file), project);
    editor.getCaretModel().moveToOffset(element.getTextRange().getStartOffset());
    handler.inlineElement(project, editor, element);
  }

  @Test
  void theValueReplacesEveryReadAndTheAssignmentGoes() {
    // function f($x) { $d = $x; $e = $d; return $d; }, the caret on the first $d
    VariableImpl d = variable("d");
    MethodImpl f = method(null, "f", List.of(parameter("x")), group(statement(assign(d, variable("x"))),
                                                                     statement(assign(variable("e"), variable("d"))), ret(variable("d"))));
    PhpFileImpl file = file(new MockProject(), phpClass("C", f));
    // The handler is checked as enabled for PHP and as accepting $d before it runs.
    assertTrue(handler.isEnabledForLanguage(PhpLanguage.INSTANCE));
    assertTrue(handler.canInlineElement(d));

    inline(file, d);
    // Both reads of $d become $x and the statement $d = $x; is gone: "$e = $d;" turns into "$e =
    // $x;".
    assertEquals("function f($x){ $e = $x; return $x; }", f.getText());
  }

  @Test
  void aParameterHasNoValueToInline() {
    // function f($p) { return $p; }
    VariableImpl p = variable("p");
    MethodImpl f = method(null, "f", List.of(parameter("p")), group(ret(p)));
    PhpFileImpl file = file(new MockProject(), phpClass("C", f));
    // Only the message's ending is compared, so any prefix in front of it passes.
    String hint = assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class, () -> inline(file, p)).getMessage();
    assertTrue(hint.endsWith("Cannot find a single definition to inline"), hint);
    // The refused inline leaves the method text exactly as it was built.
    assertEquals("function f($p){ return $p; }", f.getText());
  }

  @Test
  void aVariableUpdatedByACompoundAssignmentIsNotInlined() {
    // function f() { $a = 1; $a += 2; return $a; }, the caret on the first $a, then on the last
    VariableImpl a = variable("a");
    VariableImpl read = variable("a");
    // The second statement is an ASSIGNMENT_EXPRESSION node with a += token, and Update is its PSI
    // class.
    MethodImpl f = method(null, "f", List.of(), group(statement(assign(a, number("1"))), statement(
      node(Update::new, PhpElementTypes.ASSIGNMENT_EXPRESSION, variable("a"), ws(), leaf(PhpTokenTypes.opPLUS_ASGN, "+="), ws(), number("2"))), ret(read)));
    PhpFileImpl file = file(new MockProject(), phpClass("C", f));
    assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class, () -> inline(file, a));
    // The inline is refused both from the defining $a and from the final read, and after both
    // attempts the text has not changed.
    assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class, () -> inline(file, read));
    assertEquals("function f(){ $a = 1; $a += 2; return $a; }", f.getText());
  }

  /** {@code variable += value} */
  static final class Update extends PhpExpressionImpl implements SelfAssignmentExpression {
    /**
     * Update::new is passed to node as the factory that wraps the assignment node.
     */
    Update(ASTNode node) {
      super(node);
    }
  }
}
