/*
 * Declares a class `Job` in the index with an object method and a static method, builds
 * `Job::name()` calls, and runs the inspection on them. The first test expects only the call to
 * the object method to be reported, with a fix. The second test adds `__callStatic` and expects a
 * message that names it. It then turns the option off through the check box in the options panel
 * and expects the same file to report nothing. The inspection is a field, so the panel edits the
 * very object the later run uses.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.util.Arrays;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A method of objects called on its class; through __callStatic only while the options panel says so. */
class PhpDynamicAsStaticMethodCallInspectionTest {
  private final MockProject project = new MockProject();
  /**
   * Each test instance gets its own inspection, since the second test changes its option.
   */
  private final PhpDynamicAsStaticMethodCallInspection inspection =
    (PhpDynamicAsStaticMethodCallInspection)inspection("PhpDynamicAsStaticMethodCallInspection");

  /** {@code Name::method()} */
  private static MethodReferenceImpl staticCall(String className, String method) {
    // Built leaf by leaf: class reference, "::", method name, and an empty parameter list between
    // parentheses.
    return node(MethodReferenceImpl::new, PhpElementTypes.METHOD_REFERENCE, classReference(className), leaf(PhpTokenTypes.SCOPE_RESOLUTION, "::"),
                leaf(PhpTokenTypes.IDENTIFIER, method), leaf(PhpTokenTypes.chLPAREN, "("), node(ParameterListImpl::new, PhpElementTypes.PARAMETER_LIST),
                leaf(PhpTokenTypes.chRPAREN, ")"));
  }

  private PhpClassImpl declare(PsiElement... methods) {
    // The class goes into a file of the shared project and into its index.
    PhpClassImpl job = phpClass("Job", methods);
    file(project, job);
    PhpIndex.getInstance(project).addClass(job);
    return job;
  }

  @Test
  void anObjectMethodCalledOnTheClassIsReportedAStaticOneIsNot() {
    // `run` is public only, while `create` is public and static.
    declare(method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "run", List.of(), group()),
            method(modifiers(PhpTokenTypes.kwPUBLIC, "public", PhpTokenTypes.kwSTATIC, "static"), "create", List.of(), group()));
    // Both calls sit in one file, and only the call to `run` should yield a problem.
    PhpFileImpl file = file(project, statement(staticCall("Job", "run")), ws(), statement(staticCall("Job", "create")));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Non-static method called as static"), messages(problems));
    // The problem sits on the method name, not on the whole call.
    assertEquals("run", problems.get(0).getPsiElement().getText());
    assertEquals("Make the call dynamic", problems.get(0).getFixes()[0].getName());
  }

  @Test
  void aCallThatCallStaticMayServeIsReportedOnlyWhileThePanelSaysSo() {
    declare(method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "run", List.of(), group()),
            method(modifiers(PhpTokenTypes.kwPUBLIC, "public", PhpTokenTypes.kwSTATIC, "static"), "__callStatic", List.of(), group()));
    PhpFileImpl file = file(project, statement(staticCall("Job", "run")));
    // With `__callStatic` declared, the message changes to mention it.
    assertEquals(List.of("Non-static method called as static through __callStatic"), messages(inspection, file));

    // the form's check box edits the inspection in place
    JComponent panel = inspection.createOptionsPanel();
    // The first check box found among the panel's top-level components is taken as the option
    // under test.
    JCheckBox showForMagic = Arrays.stream(panel.getComponents()).filter(JCheckBox.class::isInstance).map(JCheckBox.class::cast)
      .findFirst().orElseThrow();
    assertEquals("Report calls through magic methods with the severity", showForMagic.getText());
    // The box starts checked, matching the report for the magic method above.
    assertTrue(showForMagic.isSelected());
    // `doClick` acts like a user click, so the change reaches the inspection object itself.
    showForMagic.doClick();
    assertFalse(inspection.isShowForMagic());
    // With the option off, the call that `__callStatic` may serve is no longer reported.
    assertEquals(List.of(), messages(inspection, file));
  }
}
