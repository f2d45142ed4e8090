/*
 * Runs the missing-PHPDoc inspection on a class whose only member is an undocumented method, then
 * on the same class with an empty doc comment placed before the method. The first run expects two
 * problems, class first and method second, and checks the second one's message and its single
 * quick fix. The second run expects only the class to stay reported.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A class and a method without PHPDoc comments; a method with a comment is left alone. */
class PhpMissingDocCommentInspectionTest {
  @Test
  void aMethodWithoutDocCommentIsReportedOnItsName() {
    LocalInspectionTool inspection = inspection("PhpMissingDocCommentInspection");
    MockProject project = new MockProject();
    PhpFileImpl file = file(project, phpClass("Mailer", method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "send", List.of(parameter("to")), group())));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    // Problems are compared by the text of their elements, which here are the two names; the class
    // comes first because the visit accepts an element before its children.
    assertEquals(List.of("Mailer", "send"), problems.stream().map(p -> p.getPsiElement().getText()).toList());
    assertEquals("Missing PHPDoc comment", problems.get(1).getDescriptionTemplate());
    assertEquals(List.of("Generate PHPDoc"), Arrays.stream(problems.get(1).getFixes()).map(LocalQuickFix::getName).toList());

    // A minimal doc comment, just the start and end leaves with nothing between them.
    PhpDocCommentImpl comment = node(PhpDocCommentImpl::new, PhpDocElementTypes.DOC_COMMENT, leaf(PhpDocTokenTypes.DOC_COMMENT_START, "/**"),
                                     leaf(PhpDocTokenTypes.DOC_COMMENT_END, "*/"));
    // The comment sits among the class's children right before the method, separated by
    // whitespace, and with it there only the class is still reported.
    PhpFileImpl documented = file(project, phpClass("Mailer", comment, ws(),
                                                    method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "send", List.of(parameter("to")), group())));
    assertEquals(List.of("Mailer"), inspect(inspection, documented).stream().map(p -> p.getPsiElement().getText()).toList());
  }
}
