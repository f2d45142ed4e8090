package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A foreach variable that overwrites an object defined before the loop and read after it. */
class PhpForeachVariableOverwritesInspectionTest {
  @Test
  void anObjectOverwrittenByTheLoopAndReadAfterItIsReported() {
    // The registered short name ends in AlreadyDefinedVariableInspection, unlike the name of this
    // test class.
    LocalInspectionTool inspection = inspection("PhpForeachVariableOverwritesAlreadyDefinedVariableInspection");
    MockProject project = new MockProject();
    // function f($items) { $v = new C(); foreach ($items as $v) {} return $v; }
    VariableImpl overwriting = variable("v");
    // function g($items) { $v = 1; foreach ($items as $v) {} return $v; }
    // function h($items) { $v = new C(); foreach ($items as $v) {} }: nothing reads $v after the loop
    PhpFileImpl file = file(project, phpClass("C"),
                            function("f", List.of(parameter("items")), statement(assign(variable("v"), newOf("C"))),
                                     foreach(variable("items"), overwriting, group()), ret(variable("v"))),
                            function("g", List.of(parameter("items")), statement(assign(variable("v"), number("1"))),
                                     foreach(variable("items"), variable("v"), group()), ret(variable("v"))),
                            function("h", List.of(parameter("items")), statement(assign(variable("v"), newOf("C"))),
                                     foreach(variable("items"), variable("v"), group())));

    // Only f is reported. g overwrites a number rather than an object, and h never reads $v after
    // the loop.
    assertEquals(List.of("The 'foreach' variable overwrites a variable defined before the loop"), messages(inspection, file));
    // The problem sits on the loop's value variable, not on the earlier assignment.
    assertSame(overwriting, inspect(inspection, file).get(0).getPsiElement());
  }
}
