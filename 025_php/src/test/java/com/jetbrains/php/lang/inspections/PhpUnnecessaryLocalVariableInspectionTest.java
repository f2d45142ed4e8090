/*
 * Builds a function that assigns a call's result to $r and returns $r in the very next statement.
 * It checks that the inspection reports exactly one problem, on the variable being assigned.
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

/** A variable assigned only to be returned right after. */
class PhpUnnecessaryLocalVariableInspectionTest {
  @Test
  void aVariableReturnedRightAfterItsAssignmentIsReported() {
    LocalInspectionTool inspection = inspection("PhpUnnecessaryLocalVariableInspection");
    // function f($p) { $r = g($p); return $r; }
    VariableImpl r = variable("r");
    PhpFileImpl file = file(new MockProject(), function("f", List.of(parameter("p")), statement(assign(r, call("g", variable("p")))),
                                                         ret(variable("r"))));
    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Unnecessary local variable"), messages(problems));
    // assertSame proves the problem lands on the assigned $r, not on the one in the return.
    assertSame(r, problems.get(0).getPsiElement());
  }
}
