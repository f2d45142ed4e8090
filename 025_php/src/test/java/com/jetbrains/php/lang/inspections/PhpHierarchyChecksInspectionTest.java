/*
 * Runs the registered hierarchy-checks inspection on two hand-built one-class files that differ
 * only in the constructor's modifiers, and checks that only the static constructor yields a
 * problem.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** Class hierarchy checks, here a constructor declared static. */
class PhpHierarchyChecksInspectionTest {
  @Test
  void aStaticConstructorIsReportedOnItsName() {
    // inspection() loads the plugins and finds the tool by short name, so an unregistered or
    // renamed inspection fails here rather than in the assertions.
    LocalInspectionTool inspection = inspection("PhpHierarchyChecksInspection");
    MockProject project = new MockProject();
    // The modifier list carries both keywords; the second file drops only static, so that keyword
    // is the single difference between the reported and the unreported constructor.
    MethodImpl constructor = method(modifiers(PhpTokenTypes.kwPUBLIC, "public", PhpTokenTypes.kwSTATIC, "static"), "__construct", List.of(), group());
    PhpFileImpl file = file(project, phpClass("Job", constructor));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Constructor cannot be static"), messages(problems));
    // The problem's element must be this very MethodImpl; a descriptor anchored on any other node
    // fails assertSame.
    assertSame(constructor, problems.get(0).getPsiElement());

    PhpFileImpl good = file(project, phpClass("Job", method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "__construct", List.of(), group())));
    assertEquals(List.of(), messages(inspection, good));
  }
}
