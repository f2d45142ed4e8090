/*
 * Runs the duplicate array key inspection on two array literals in one project: one that writes
 * key 1 twice, and one whose keys are all different. It checks that both copies of the repeated
 * key are reported, that each problem sits inside its own key => value pair, and what the first
 * fix is called.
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

/** Keys written twice in one array literal, each reported with a fix that goes to the next one. */
class PhpDuplicateArrayKeysInspectionTest {
  @Test
  void eachOfTwoEqualKeysIsReported() {
    LocalInspectionTool inspection = inspection("PhpDuplicateArrayKeysInspection");
    MockProject project = new MockProject();
    // [1 => $a, 2 => $b, 1 => $c]
    PhpFileImpl file = file(project, statement(arrayOf(hash(number("1"), variable("a")), hash(number("2"), variable("b")),
                                                       hash(number("1"), variable("c")))));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Duplicate array key", "Duplicate array key"), messages(problems));
    // Each problem's element is a key, and its parent is the pair, so "1 => $a" and "1 => $c" come
    // back in source order while "2 => $b" is absent.
    assertEquals(List.of("1 => $a", "1 => $c"), problems.stream().map(p -> p.getPsiElement().getParent().getText()).toList());
    assertEquals("Navigate to the duplicate key", problems.get(0).getFixes()[0].getName());

    PhpFileImpl distinct = file(project, statement(arrayOf(hash(number("1"), variable("a")), hash(number("2"), variable("b")))));
    // Keys 1 and 2 differ, so this literal yields no messages.
    assertEquals(List.of(), messages(inspection, distinct));
  }
}
