/*
 * Calls a function named process from a file that declares nothing and expects one problem on the
 * call's name. It then builds a second file that declares process before calling it and expects no
 * problem.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A call of a function that nothing declares is reported on its name. */
class PhpUndefinedFunctionInspectionTest {
  @Test
  void aCallOfAFunctionNothingDeclaresIsReported() {
    LocalInspectionTool inspection = inspection("PhpUndefinedFunctionInspection");
    MockProject project = new MockProject();
    // The file holds only the opening tag and one call; nothing of that name is declared in it.
    PhpFileImpl file = file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), statement(call("process", variable("a"))));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Undefined function"), messages(problems));
    // The problem sits on the name token "process", not on the whole call with its argument.
    assertEquals("process", problems.get(0).getPsiElement().getText());

    // declared in the file, the function is found
    PhpFileImpl declared = file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), functionTakingByReference("process", "x"), ws(),
                                statement(call("process", variable("a"))));
    // The declaration reuses functionTakingByReference; how its parameter is passed plays no part
    // here, only that a function named process exists in the file.
    assertEquals(List.of(), messages(inspection, declared));
  }
}
