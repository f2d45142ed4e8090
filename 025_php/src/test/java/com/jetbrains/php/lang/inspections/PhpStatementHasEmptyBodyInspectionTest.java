/*
 * Two tests of the empty-body inspection. The first builds a method whose body holds an empty if
 * followed by a return, applies the only quick fix, and checks that the if is gone and nothing is
 * reported afterwards. The second builds a while loop whose body is a bare semicolon statement,
 * finds the checkbox in the options panel by its label and clicks it. The click sets the
 * inspection's field, and the report on the same file stops.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.inspections.probablyBug.PhpStatementHasEmptyBodyInspection;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.util.Arrays;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A statement whose body is empty; its fix deletes the statement; an option spares loops written with ";". */
class PhpStatementHasEmptyBodyInspectionTest {
  @Test
  void anEmptyIfIsReportedAndItsFixDeletesIt() {
    LocalInspectionTool inspection = inspection("PhpStatementHasEmptyBodyInspection");
    MockProject project = new MockProject();
    // function f() { if ($a) {} return $a; }
    GroupStatementImpl body = group(ifThen(variable("a"), group()), ret(variable("a")));
    PhpFileImpl file = file(project, phpClass("C", method(null, "f", List.of(), body)));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Statement has an empty body"), messages(problems));
    // The problem is anchored on the if keyword, whose text is "if".
    assertEquals("if", problems.get(0).getPsiElement().getText());
    // the condition has no side effect: deleting is the only fix
    LocalQuickFix[] fixes = problems.get(0).getFixes();
    assertEquals(List.of("Delete unused element"), Arrays.stream(fixes).map(LocalQuickFix::getName).toList());
    // applyFix edits the tree that body belongs to; no new file is built.
    fixes[0].applyFix(project, problems.get(0));
    // Only the if statement is removed; the whitespace on each side of it stays, leaving two
    // spaces after the opening brace.
    assertEquals("{  return $a; }", body.getText());
    // A second run on the edited file finds nothing, so no empty body was left behind.
    assertEquals(List.of(), messages(inspection, file));
  }

  @Test
  void theOptionPanelSparesAWhileWrittenWithASemicolon() {
    // The cast to the concrete class is needed to read myIgnoreWhileWithoutBody after the click.
    PhpStatementHasEmptyBodyInspection inspection = (PhpStatementHasEmptyBodyInspection)inspection("PhpStatementHasEmptyBodyInspection");
    MockProject project = new MockProject();
    // while (next($a));
    PhpFileImpl file = file(project, whileLoop(call("next", variable("a")),
                                               node(StatementImpl::new, PhpElementTypes.STATEMENT, leaf(PhpTokenTypes.opSEMICOLON, ";"))));
    // Before any option is set, the semicolon loop is reported like any other empty body.
    assertEquals(List.of("Statement has an empty body"), messages(inspection, file));

    JComponent panel = inspection.createOptionsPanel();
    // Every panel component is cast to JCheckBox, so any other kind of component in the panel
    // makes this throw ClassCastException; the box is picked by its label prefix.
    JCheckBox ignoreWhile = Arrays.stream(panel.getComponents()).map(JCheckBox.class::cast)
      .filter(box -> box.getText().startsWith("Ignore 'while'")).findFirst().orElseThrow();
    assertFalse(ignoreWhile.isSelected());
    // doClick toggles the box and fires its listeners, which is what writes the option into the
    // inspection; the field is never set directly.
    ignoreWhile.doClick();
    assertTrue(inspection.myIgnoreWhileWithoutBody);
    // The same inspection instance is reused, so the option set by the click applies to this run.
    assertEquals(List.of(), messages(inspection, file));
  }
}
