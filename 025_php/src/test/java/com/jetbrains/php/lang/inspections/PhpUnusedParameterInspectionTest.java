/*
 * Builds a function with three parameters and checks that the inspection reports two of them. $a
 * is never read, and $b is assigned before any read. $c is passed to g, so it is not reported.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A parameter the function never reads, with the reason in the message. */
class PhpUnusedParameterInspectionTest {
  @Test
  void aParameterNeverReadOrOverwrittenFirstIsReported() {
    LocalInspectionTool inspection = inspection("PhpUnusedParameterInspection");
    // function f($a, $b, $c) { $b = 1; return g($b, $c); }
    PhpFileImpl file = file(new MockProject(), function("f", List.of(parameter("a"), parameter("b"), parameter("c")),
                                                         statement(assign(variable("b"), number("1"))),
                                                         ret(call("g", variable("b"), variable("c")))));
    // Both sides are sets, so the order of the problems is not checked, and a message reported
    // twice would count once.
    assertEquals(Set.of("Parameter 'a' is never used", "Parameter 'b' is overwritten before its value is used"),
                 Set.copyOf(messages(inspection, file)));
  }
}
