/*
 * Declares an exception hierarchy in the project's index and builds a doc comment with a `@throws
 * LogicException` tag above a function that throws nothing. It then runs the inspection on that
 * file. The test checks that the single problem lands on the tag, applies the problem's first fix,
 * and runs the inspection again to see the tag gone and nothing left to report. The `project`
 * field is shared by `declare` and the test, so the classes and the inspected file live in one
 * project and one index.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocTypeImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;

/** A {@code @throws} tag of an exception the function never throws; its fix removes the tag. */
class PhpDocRedundantThrowsInspectionTest {
  /**
   * Each test instance gets a fresh mock project, which `declare` and the test both use.
   */
  private final MockProject project = new MockProject();

  /** {@code class Name extends Super {}} known to the index */
  private PhpClassImpl declare(String name, String superName) {
    // The class is built, placed in a file of this project, and added to the project's index.
    PhpClassImpl aClass = phpClass(name, superName);
    file(project, aClass);
    PhpIndex.getInstance(project).addClass(aClass);
    return aClass;
  }

  @Test
  void anExceptionTheFunctionNeverThrowsIsReportedAndItsTagRemoved() {
    LocalInspectionTool inspection = inspection("PhpDocRedundantThrowsInspection");
    // The root is declared first, then each subclass names the one before it: LogicException
    // extends Exception, which extends Throwable.
    declare("Throwable", null);
    declare("Exception", "Throwable");
    declare("LogicException", "Exception");
    // /** @throws LogicException */ function check($a) {}
    ThrowsTag tag = node(ThrowsTag::new, PhpDocElementTypes.phpDocTag, leaf(PhpDocTokenTypes.DOC_TAG_NAME, "@throws"), ws(),
                         node(PhpDocTypeImpl::new, PhpDocElementTypes.phpDocType, leaf(PhpDocTokenTypes.DOC_IDENTIFIER, "LogicException")));
    PhpDocCommentImpl comment = node(PhpDocCommentImpl::new, PhpDocElementTypes.DOC_COMMENT, leaf(PhpDocTokenTypes.DOC_COMMENT_START, "/**"), ws(),
                                     tag, ws(), leaf(PhpDocTokenTypes.DOC_COMMENT_END, "*/"));
    PhpFileImpl file = file(project, comment, ws(), functionTakingByReference("check", "a"));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Exception 'LogicException' is never thrown in the function"),
                 messages(problems));
    assertSame(tag, problems.get(0).getPsiElement());

    // The first fix of the only problem is applied in place to the comment tree.
    problems.get(0).getFixes()[0].applyFix(project, problems.get(0));
    assertEquals("/**  */", comment.getText());
    // A second run on the edited file reports nothing.
    assertEquals(List.of(), messages(inspection, file));
  }

  /**
   * Gives the tag node the `PhpDocThrowsTag` interface on top of the generic doc tag
   * implementation.
   */
  static final class ThrowsTag extends PhpDocTagImpl implements PhpDocThrowsTag {
    ThrowsTag(ASTNode node) {
      super(node);
    }
  }
}
