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

/** A condition the flow has already decided: an object a method was called on is no null or false value. */
class PhpConditionAlreadyCheckedInspectionTest {
  @Test
  void aVariableAMethodWasCalledOnIsAlwaysTrue() {
    // The inspection comes from its plugin.xml registration, so a wrong short name or a broken
    // entry fails here, before any assertion runs.
    LocalInspectionTool inspection = inspection("PhpConditionAlreadyCheckedInspection");
    MockProject project = new MockProject();
    // function f($a) { $a->m(); if ($a) {} }
    VariableImpl checked = variable("a");
    // function g($a) { $a->m(); $a = f(); if ($a) {} }: $a may hold another value by the time of the check
    PhpFileImpl file = file(project, function("f", List.of(parameter("a")), statement(methodCall(variable("a"), "m")), ifThen(checked, group())),
                            function("g", List.of(parameter("a")), statement(methodCall(variable("a"), "m")),
                                     statement(assign(variable("a"), call("f"))), ifThen(variable("a"), group())));

    // Only f is reported. In g, the assignment from f() replaces $a between the call and the
    // check, so that condition is not decided.
    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Condition is always true because '$a->m()' was evaluated before"),
                 messages(problems));
    // The problem sits on the very variable node of f's condition, not on the call that decided
    // it.
    assertSame(checked, problems.get(0).getPsiElement());
  }

  @Test
  void aConditionAfterOneThatIsNotDecidedIsStillChecked() {
    LocalInspectionTool inspection = inspection("PhpConditionAlreadyCheckedInspection");
    // function f($a, $b) { $a->m(); if ($b) {} if ($a) {} }
    VariableImpl checked = variable("a");
    // The undecided if ($b) between the call and the checked condition must not end the analysis
    // before it reaches if ($a).
    PhpFileImpl file = file(new MockProject(), function("f", List.of(parameter("a"), parameter("b")), statement(methodCall(variable("a"), "m")),
                                                        ifThen(variable("b"), group()), ifThen(checked, group())));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Condition is always true because '$a->m()' was evaluated before"), messages(problems));
    assertSame(checked, problems.get(0).getPsiElement());
  }
}
