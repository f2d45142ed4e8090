package com.jetbrains.php.refactoring.introduce;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler.RefactoringErrorException;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableSettings;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpFlowTrees.assign;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Introduce Variable, as PHP's refactoring support hands it out, finds the other occurrences of the selected
 * expression and replaces them all. The declaration {@code $name = value;} is made here by hand: the handler makes it by
 * parsing PHP text, and there is no PHP parser.
 */
class PhpIntroduceVariableTest {
  /**
   * One handler, taken from the PHP refactoring support once in loadPlugins, is shared by every
   * test in the class.
   */
  private static PhpIntroduceVariableHandler handler;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    // If loading the PHP plugin recorded any failure, the tests stop here instead of failing later
    // in less clear ways.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    RefactoringSupportProvider support =
      new LanguageExtension<RefactoringSupportProvider>("com.intellij.lang.refactoringSupport").forLanguage(PhpLanguage.INSTANCE);
    // The cast expects PHP's support provider to hand out a PhpIntroduceVariableHandler; any other
    // type throws ClassCastException here.
    handler = (PhpIntroduceVariableHandler)support.getIntroduceVariableHandler();
  }

  @Test
  void bothOccurrencesOfTheExpressionBecomeTheVariable() throws RefactoringErrorException {
    MockProject project = new MockProject();
    // function f() { $b = 42; return 42; }, the first 42 selected
    PhpExpressionImpl selected = number("42");
    MethodImpl f = method(null, "f", List.of(), group(statement(assign(variable("b"), selected)),
                                                       ret(number("42"))));
    file(project, phpClass("C", f));

    PhpIntroduceContext context = handler.getIntroduceContext(null, selected);
    assertSame(f, context.getScope());
    // The occurrence array and the count are checked separately because they differ here: the
    // array has one element, while the count is 2.
    assertEquals(List.of("42"), List.of(context.getOccurrences()).stream().map(PsiElement::getText).toList());
    assertEquals(2, context.getOccurrencesCount());

    PhpIntroduceVariableSettings settings = PhpIntroduceVariableSettings.of("answer", true, false);
    PsiElement anchor = PhpIntroduceVariableHandler.findAnchor(context, settings, variable("answer"));
    // The 42 in the new declaration is a fresh node and not one of the context's occurrences, so
    // replaceOccurrences leaves it as 42.
    PhpCodeEditUtil.putStatementBefore(anchor, statement(assign(variable("answer"), number("42"))));
    PhpIntroduceVariableHandler.replaceOccurrences(context, settings, variable("answer"));
    // the declaration goes right before the statement of the first occurrence (the host's formatter adds the line break)
    assertEquals("function f(){ $answer = 42;$b = $answer; return $answer; }", f.getText());
  }

  @Test
  void anExpressionInAClassBodyHasNoScope() {
    MockProject project = new MockProject();
    // class C { var $x = 42; }
    PhpExpressionImpl value = number("42");
    file(project, phpClass("C", field(modifiers(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwVAR, "var"), "x", value)));
    // A field initializer sits in a class body with no enclosing function, so no context is made
    // and the call throws.
    RefactoringErrorException error = assertThrows(RefactoringErrorException.class, () -> handler.getIntroduceContext(null, value));
    // Only the phrase is matched, and the full message is shown if the check fails.
    assertTrue(error.getMessage().contains("not supported"), error.getMessage());
  }
}
