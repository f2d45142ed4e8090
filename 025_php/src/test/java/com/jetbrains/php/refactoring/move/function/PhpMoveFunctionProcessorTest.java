package com.jetbrains.php.refactoring.move.function;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * J26: moving functions into a class starts from every call of them. The rewrite of the calls to {@code Util::name()}
 * builds the new calls by parsing PHP text, which needs the host's PHP parser: it is joined only.
 */
class PhpMoveFunctionProcessorTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  static FunctionImpl function(String name) {
    return node(FunctionImpl::new, PhpStubElementTypes.FUNCTION, leaf(PhpTokenTypes.kwFUNCTION, "function"), ws(),
                leaf(PhpTokenTypes.IDENTIFIER, name), leaf(PhpTokenTypes.chLPAREN, "("),
                node(ParameterListImpl::new, PhpElementTypes.PARAMETER_LIST), leaf(PhpTokenTypes.chRPAREN, ")"), ws(), group());
  }

  static FunctionReferenceImpl call(String name) {
    return node(FunctionReferenceImpl::new, PhpElementTypes.FUNCTION_CALL, leaf(PhpTokenTypes.IDENTIFIER, name),
                leaf(PhpTokenTypes.chLPAREN, "("), node(ParameterListImpl::new, PhpElementTypes.PARAMETER_LIST), leaf(PhpTokenTypes.chRPAREN, ")"));
  }

  @Test
  void theUsagesToRewriteAreTheCallsOfTheMovedFunctions() {
    MockProject project = new MockProject();
    // <?php class Util {} function greet() {} function other() {} greet(); other(); greet();
    FunctionImpl greet = function("greet");
    FunctionReferenceImpl first = call("greet");
    FunctionReferenceImpl second = call("greet");
    PhpClassImpl util = phpClass("Util");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), util, ws(), greet, ws(), function("other"), ws(),
         statement(first), ws(), statement(call("other")), ws(), statement(second));

    UsageInfo[] usages = new PhpMoveFunctionProcessor(List.<Function>of(greet), util).findUsages();
    assertEquals(List.of(first, second), Arrays.stream(usages).map(UsageInfo::getElement).toList());
  }
}
