package com.jetbrains.php.refactoring.inline;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.mock.MockProject;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpFlowTrees.assign;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** J25: the registered inline handler puts a variable's value in place of its reads and drops the assignment. */
class PhpInlineVariableHandlerTest {
  private static PhpInlineVariableHandler handler;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    handler = InlineActionHandler.EP_NAME.getExtensionList().stream().filter(PhpInlineVariableHandler.class::isInstance)
      .map(PhpInlineVariableHandler.class::cast).findFirst().orElseThrow();
  }

  @Test
  void theValueReplacesEveryReadAndTheAssignmentGoes() throws PhpRefactoringErrorException {
    MockProject project = new MockProject();
    // function f() { $a = 2; $b = $a; return $a; }
    VariableImpl a = variable("a");
    MethodImpl f = method(null, "f", List.of(), group(statement(assign(a, number("2"))), statement(assign(variable("b"), variable("a"))),
                                                       ret(variable("a"))));
    file(project, phpClass("C", f));
    assertTrue(handler.isEnabledForLanguage(PhpLanguage.INSTANCE));
    assertTrue(handler.canInlineElement(a));

    PhpInlineVariableHandler.invoke(project, null, a);
    assertEquals("function f(){ $b = 2; return 2; }", f.getText());
  }

  @Test
  void aParameterHasNoValueToInline() {
    MockProject project = new MockProject();
    // function f($p) { return $p; }
    VariableImpl p = variable("p");
    MethodImpl f = method(null, "f", List.of(parameter("p")), group(ret(p)));
    file(project, phpClass("C", f));
    PhpRefactoringErrorException error = assertThrows(PhpRefactoringErrorException.class, () -> PhpInlineVariableHandler.invoke(project, null, p));
    assertEquals("Cannot find a single definition to inline", error.getMessage());
    assertEquals("function f($p){ return $p; }", f.getText());
  }
}
