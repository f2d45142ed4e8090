/*
 * Two tests share one project field. The first builds three (bool) casts: in an if condition, on
 * the right of && in a while condition, and on the right of an assignment. It expects the first
 * two reported, applies the first problem's quick fix and checks that the if now holds the bare
 * variable. The second reports a closing tag that ends the file, removes it, and checks that a
 * closing tag followed by HTML is not reported.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.inspections.codeSmell.PhpUnnecessaryBoolCastInspection;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** Code style and code smells, here a cast PHP makes anyway, and a closing tag that ends the file; both fixes applied. */
class PhpUnnecessaryBoolCastInspectionTest {
  /**
   * JUnit by default makes a new test instance per test method, so each test gets its own project.
   */
  private final MockProject project = new MockProject();

  @Test
  void aBoolCastOfAConditionIsReportedAndUnwrapped() {
    LocalInspectionTool inspection = inspection("PhpUnnecessaryBoolCastInspection");
    // if ((bool)$a) {}   while ($a && (bool)$b) {}   $c = (bool)$a;
    IfStatement anIf = ifThen(unary(PhpTokenTypes.opBOOLEAN_CAST, "(bool)", variable("a")), group());
    PhpFileImpl file = file(project, anIf, ws(), whileLoop(binary(variable("a"), PhpTokenTypes.opAND, "&&", unary(PhpTokenTypes.opBOOLEAN_CAST, "(bool)", variable("b"))), group()),
                            ws(), statement(binary(variable("c"), PhpTokenTypes.opASGN, "=", unary(PhpTokenTypes.opBOOLEAN_CAST, "(bool)", variable("a")))));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    // The assignment's cast is absent: only the casts inside conditions are reported, including
    // the one nested in &&, in the order the visit meets them.
    assertEquals(List.of("Unnecessary cast in '(bool)$a'", "Unnecessary cast in '(bool)$b'"), messages(problems));

    problems.get(0).getFixes()[0].applyFix(project, problems.get(0));
    assertEquals("if ($a) { }", anIf.getText());
    // getCondition now returns the variable itself, so the unary node was replaced in the tree,
    // not merely edited as text.
    assertInstanceOf(VariableImpl.class, anIf.getCondition());
    // One problem remains, the cast on $b, since only the first one was acted on.
    assertEquals(1, inspect(inspection, file).size());
  }

  @Test
  void aClosingTagAtTheEndOfTheFileIsRemoved() {
    LocalInspectionTool inspection = inspection("PhpRedundantClosingTagInspection");
    // With ws() as a single space, this file reads "<?php run(); ?> ".
    PhpFileImpl file = file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), statement(call("run")), ws(),
                            leaf(PhpTokenTypes.PHP_CLOSING_TAG, "?>"), ws());
    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Redundant closing tag"), messages(problems));

    problems.get(0).getFixes()[0].applyFix(project, problems.get(0));
    // Only the tag leaf goes; the whitespace before and after it stays, so two spaces end the
    // text.
    assertEquals("<?php run();  ", file.getText());
    assertEquals(List.of(), messages(inspection, file));

    // a closing tag followed by HTML stays
    PhpFileImpl template = file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), statement(call("run")),
                                leaf(PhpTokenTypes.PHP_CLOSING_TAG, "?>"), leaf(com.jetbrains.php.lang.parser.PhpElementTypes.HTML, "<p>"));
    // Here HTML follows the tag, so the tag does not end the file and no problem is expected.
    assertEquals(List.of(), messages(inspection, template));
  }
}
