package com.jetbrains.php.lang.inspections.exception;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The exceptions a function throws, its own and its callees', less those a catch clause around them catches. */
class PhpExceptionAnalysisServiceTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void aFunctionThrowsWhatItAndItsCalleesThrowUnlessCaught() {
    MockProject project = new MockProject();
    // function g() { throw new E(); }  function f() { g(); }
    // function h() { try { g(); } catch (E $e) {} }  function k() { try { g(); } catch (Other $e) {} }
    FunctionImpl g = function("g", List.of(), throwOf(newOf("E")));
    FunctionImpl f = function("f", List.of(), statement(call("g")));
    FunctionImpl h = function("h", List.of(), tryCatch(group(statement(call("g"))), "E", variable("e"), group()));
    FunctionImpl k = function("k", List.of(), tryCatch(group(statement(call("g"))), "Other", variable("e"), group()));
    file(project, g, f, h, k);
    // Only g is added to the index, as it is the only function any of the others calls.
    PhpIndex.getInstance(project).addFunction(g);

    // Exception types come back fully qualified, with a leading backslash.
    assertEquals(Set.of("\\E"), thrown(g));
    assertEquals(Set.of("\\E"), thrown(f));
    assertEquals(Set.of(), thrown(h));
    assertEquals(Set.of("\\E"), thrown(k));
    // where it is thrown: the range of the throw in g, of the call in f
    assertEquals(List.of("throw new E()"),
                 PhpExceptionAnalysisService.getThrownExceptions(g, null, null, false).stream()
                   .map(item -> g.getContainingFile().getText().substring(item.getThrownRange().getStartOffset(), item.getThrownRange().getEndOffset()))
                   .toList());
  }

  @Test
  void aDeletedThrowIsNoLongerListed() {
    // function f() { throw new ParseError(); }, then the throw statement deleted
    StatementImpl throwStatement = throwOf(newOf("ParseError"));
    FunctionImpl f = function("f", List.of(), throwStatement);
    file(new MockProject(), f);
    assertEquals(Set.of("\\ParseError"), thrown(f));

    // The second query runs after the tree changed, so nothing from the first answer may carry
    // over.
    throwStatement.delete();
    assertEquals(Set.of(), thrown(f));
  }

  /**
   * Flattens the types of every thrown item into one set, so the same class thrown at two places
   * counts once.
   */
  private static Set<String> thrown(PhpScopeHolder scope) {
    return PhpExceptionAnalysisService.getThrownExceptions(scope, null, null, false).stream()
      .flatMap(item -> item.getException().getTypes().stream()).collect(Collectors.toSet());
  }
}
