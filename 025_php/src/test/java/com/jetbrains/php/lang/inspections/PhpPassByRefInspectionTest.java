/*
 * Declares a function that takes its parameter by reference and calls it twice, once with a
 * literal and once with a variable. It checks that only the literal call is reported, on the
 * argument itself.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** An argument that is no variable, passed to a parameter taken by reference. */
class PhpPassByRefInspectionTest {
  @Test
  void aNumberPassedByReferenceIsReportedAVariableIsNot() {
    LocalInspectionTool inspection = inspection("PhpPassByRefInspection");
    MockProject project = new MockProject();
    // function sort(&$items) {} sort(1); sort($list);
    PhpFileImpl file = file(project, functionTakingByReference("sort", "items"), ws(), statement(call("sort", number("1"))), ws(),
                            statement(call("sort", variable("list"))));

    // Two calls but one problem: the call passing $list passes a variable and must not be
    // reported.
    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Only variables can be passed by reference"), messages(problems));
    // The text "1" shows the problem sits on the argument, not on the call or the function name.
    assertEquals("1", problems.get(0).getPsiElement().getText());
  }
}
