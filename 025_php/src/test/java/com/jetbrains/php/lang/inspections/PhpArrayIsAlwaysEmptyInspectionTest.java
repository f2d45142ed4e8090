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

/** An array read where the flow proves it empty, by the empty array assigned or by a condition on the way. */
class PhpArrayIsAlwaysEmptyInspectionTest {
  @Test
  void anArrayEmptyOnEveryPathIsReported() {
    // Looked up by short name among the registered inspections.
    LocalInspectionTool inspection = inspection("PhpArrayIsAlwaysEmptyInspection");
    MockProject project = new MockProject();
    // function f() { $a = []; foreach ($a as $v) {} }
    VariableImpl assignedEmpty = variable("a");
    // function g($a) { if (empty($a)) { foreach ($a as $v) {} } }
    VariableImpl checkedEmpty = variable("a");
    // f and g must be reported. h appends after the empty assignment, k proves the array
    // non-empty, m is empty on one path only; none of these three is reported.
    PhpFileImpl file = file(project,
                            function("f", List.of(), statement(assign(variable("a"), array())), foreach(assignedEmpty, variable("v"), group())),
                            function("g", List.of(parameter("a")),
                                     ifThen(emptyOf(variable("a")), group(foreach(checkedEmpty, variable("v"), group())))),
                            // function h() { $a = []; $a[] = 1; foreach ($a as $v) {} }
                            function("h", List.of(), statement(assign(variable("a"), array())), statement(assign(appendTo(variable("a")), number("1"))),
                                     foreach(variable("a"), variable("v"), group())),
                            // function k($a) { if ($a) { foreach ($a as $v) {} } }
                            function("k", List.of(parameter("a")), ifThen(variable("a"), group(foreach(variable("a"), variable("v"), group())))),
                            // function m($c) { $a = [1]; if ($c) { $a = []; } foreach ($a as $v) {} }: empty on one path only
                            function("m", List.of(parameter("c")), statement(assign(variable("a"), array(number("1")))),
                                     ifThen(variable("c"), group(statement(assign(variable("a"), array())))),
                                     foreach(variable("a"), variable("v"), group())));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    // Reported in file order, each on the very variable read by its foreach, not on another `$a`.
    assertEquals(List.of(assignedEmpty, checkedEmpty), problems.stream().map(ProblemDescriptor::getPsiElement).toList());
    assertEquals("Array is always empty at this point", problems.get(0).getDescriptionTemplate());
  }
}
