/*
 * Builds one function with three assignments and a return, and checks the two kinds of unused
 * value. $a is never read, and the first $b is replaced before the return reads $b.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A local variable whose value nothing reads. */
class PhpUnusedLocalVariableInspectionTest {
  @Test
  void aValueNobodyReadsIsReportedOneThatIsReadIsNot() {
    LocalInspectionTool inspection = inspection("PhpUnusedLocalVariableInspection");
    MockProject project = new MockProject();
    // function f() { $a = 1; $b = 2; $b = 3; return $b; }
    VariableImpl a = variable("a");
    // Only the first $b is kept, since its value 2 is the one lost when 3 is assigned.
    VariableImpl firstB = variable("b");
    // Trace: $a = 1 is never read; $b = 2 is overwritten by $b = 3 with no read between; $b = 3
    // reaches the return and is the only assignment not reported.
    PhpFileImpl file = file(project, function("f", List.of(), statement(assign(a, number("1"))), statement(assign(firstB, number("2"))),
                                              statement(assign(variable("b"), number("3"))), ret(variable("b"))));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Unused local variable 'a': the value is not used anywhere",
                         "Unused local variable 'b': the value is overwritten before it is used"),
                 messages(problems));
    // Problems come in source order, $a first and then the first $b.
    assertSame(a, problems.get(0).getPsiElement());
    assertSame(firstB, problems.get(1).getPsiElement());
  }
}
