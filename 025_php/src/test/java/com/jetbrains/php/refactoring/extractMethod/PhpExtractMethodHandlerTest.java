package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.mock.MockProject;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.jetbrains.php.PhpFlowTrees.assign;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Extract Method, as PHP's refactoring support hands it out, refuses a selection it cannot turn into one call, and
 * finds the variables the new method takes and hands back. Past these it builds the new method by parsing PHP text, which
 * needs the host's PHP parser: that part is joined only.
 */
class PhpExtractMethodHandlerTest {
  private static RefactoringActionHandler handler;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    // The handler is taken from the refactoring support registered for PHP rather than
    // constructed, so that registration is covered as well.
    handler = new LanguageExtension<RefactoringSupportProvider>("com.intellij.lang.refactoringSupport").forLanguage(PhpLanguage.INSTANCE)
      .getExtractMethodHandler();
  }

  /** Runs Extract Method on the selection from the start of the first element to the end of the last; the refusal's message. */
  private static String refusal(PhpFileImpl file, PsiElement first, PsiElement last) {
    // The selection runs from the start of the first element to the end of the last.
    return refusal(file, first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset());
  }

  private static String refusal(PhpFileImpl file, int start, int end) {
    // The document is built from the file's text, so offsets taken from PSI ranges line up with
    // the editor.
    EditorImpl editor = new EditorImpl(new DocumentImpl(file.getText()));
    editor.getSelectionModel().setSelection(start, end);
    // A refusal comes as a thrown RefactoringErrorHintException; a selection that is accepted
    // fails this call.
    return assertThrows(CommonRefactoringUtil.RefactoringErrorHintException.class, () -> handler.invoke(file.getProject(), editor, file, null))
      .getMessage();
  }

  @Test
  void codeThatReturnsOnlyOnSomePathsIsRefused() {
    // function f($a) { if ($a) { return 1; } $b = 2; return $b; }, "if … $b = 2;" selected
    IfStatement branch = ifThen(variable("a"), group(ret(number("1"))));
    StatementImpl assignment = statement(assign(variable("b"), number("2")));
    PhpFileImpl file = file(new MockProject(), phpClass("C", method(null, "f", List.of(parameter("a")), group(branch, assignment, ret(variable("b"))))));
    // The if returns on one path and falls through on the other, so the block cannot be replaced
    // by a single call.
    assertEquals("The selected code returns at some points and not at others", refusal(file, branch, assignment));
  }

  @Test
  void aSelectionThatStartsInsideAWordIsRefused() {
    // function f() { $b = 2; }, "b = 2;" selected (without the "$")
    StatementImpl assignment = statement(assign(variable("b"), number("2")));
    PhpFileImpl file = file(new MockProject(), phpClass("C", method(null, "f", List.of(), group(assignment))));
    // Starting one character in, after the "$", the selection cuts through the variable.
    assertEquals("Selected block should represent a set of statements or an expression",
                 refusal(file, assignment.getTextRange().getStartOffset() + 1, assignment.getTextRange().getEndOffset()));
  }

  @Test
  void theVariablesTheBlockReadsComeInThoseReadAfterItGoOut() {
    // function f($a) { $b = $a; $c = $b; return $c; }
    StatementImpl first = statement(assign(variable("b"), variable("a")));
    StatementImpl second = statement(assign(variable("c"), variable("b")));
    PhpFileImpl file = file(new MockProject(), phpClass("C", method(null, "f", List.of(parameter("a")), group(first, second, ret(variable("c"))))));
    // "$b = $a;" selected: $a comes in, $b is read after it; with both statements selected $b stays inside
    assertEquals(List.of(List.of("$a"), List.of("$b")), variables(file, first, first));
    // With both statements selected, $b is written and read inside the block. Only $c, read by the
    // return, goes out.
    assertEquals(List.of(List.of("$a"), List.of("$c")), variables(file, first, second));
  }

  @Test
  void aVariableSetBeforeTheBlockAndOnlyMaybeInItComesIn() {
    // function f($c) { $b = 1; if ($c) { $b = 2; } $d = $b; return $d; }, "if … $d = $b;" selected: $b may still be 1
    IfStatement branch = ifThen(variable("c"), group(statement(assign(variable("b"), number("2")))));
    StatementImpl read = statement(assign(variable("d"), variable("b")));
    PhpFileImpl file = file(new MockProject(), phpClass("C", method(null, "f", List.of(parameter("c")),
                                                                    group(statement(assign(variable("b"), number("1"))), branch, read, ret(variable("d"))))));
    // The if may leave $b at 1, so $b comes in along with $c. Lists are compared, so the order $c
    // then $b matters.
    assertEquals(List.of(List.of("$c", "$b"), List.of("$d")), variables(file, branch, read));
    // function f() { $b = 1; $b = 2; $d = $b; return $d; }, "$b = 2; $d = $b;" selected: $b is set in the block first
    StatementImpl set = statement(assign(variable("b"), number("2")));
    read = statement(assign(variable("d"), variable("b")));
    file = file(new MockProject(), phpClass("C", method(null, "f", List.of(), group(statement(assign(variable("b"), number("1"))), set, read,
                                                                                    ret(variable("d"))))));
    // $b is written in the block before it is read there, so nothing comes in.
    assertEquals(List.of(List.of(), List.of("$d")), variables(file, set, read));
  }

  /** The variables Extract Method passes in and hands back for the selection, as its dialog gets them (then cancelled). */
  private static List<List<String>> variables(PhpFileImpl file, PsiElement first, PsiElement last) {
    List<List<String>> variables = new ArrayList<>();
    // getSettings stands in for the dialog and records the in and out sets as text. Returning null
    // ends the run like a cancelled dialog.
    PhpExtractMethodHandler extract = new PhpExtractMethodHandler() {
      @Override
      protected PhpExtractMethodSettings getSettings(PhpExtractMethodCodeFragment fragment, Set<PhpPsiElement> in, Set<PhpPsiElement> out) {
        // The text of each element, in the sets' iteration order, which the assertions compare as
        // lists.
        variables.add(in.stream().map(PsiElement::getText).toList());
        variables.add(out.stream().map(PsiElement::getText).toList());
        return null;
      }
    };
    EditorImpl editor = new EditorImpl(new DocumentImpl(file.getText()));
    editor.getSelectionModel().setSelection(first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset());
    // One run adds exactly two lists: first the variables in, then those out.
    extract.invoke(file.getProject(), editor, file, null);
    return variables;
  }
}
