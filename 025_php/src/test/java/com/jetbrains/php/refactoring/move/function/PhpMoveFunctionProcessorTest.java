package com.jetbrains.php.refactoring.move.function;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.impl.ClassConstantReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassFieldsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceExtractor;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Moving functions into a class starts from every call of them. The rewrite of the calls to {@code Util::name()}
 * builds the new calls by parsing PHP text, which needs the host's PHP parser: it is joined only. The class references
 * of moved code are collected for import where it goes, by the moves' {@link PhpClassReferenceExtractor}.
 */
class PhpMoveFunctionProcessorTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void theUsagesToRewriteAreTheCallsOfTheMovedFunctions() {
    MockProject project = new MockProject();
    // <?php class Util {} function greet() {} function other() {} greet(); other(); greet();
    FunctionImpl greet = function("greet", List.of());
    FunctionReferenceImpl first = call("greet");
    FunctionReferenceImpl second = call("greet");
    PhpClassImpl util = phpClass("Util");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), util, ws(), greet, ws(), function("other", List.of()), ws(),
         statement(first), ws(), statement(call("other")), ws(), statement(second));

    UsageInfo[] usages = new PhpMoveFunctionProcessor(List.<Function>of(greet), util).findUsages();
    assertEquals(List.of(first, second), Arrays.stream(usages).map(UsageInfo::getElement).toList());
  }

  @Test
  void theClassesAFieldGroupUsesAreReportedOnceForImport() {
    MockProject project = new MockProject();
    // <?php class Box { public $size = Size::SMALL; }
    PhpClassFieldsListImpl fields = field(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "size",
                                          node(ClassConstantReferenceImpl::new, PhpElementTypes.CLASS_CONSTANT_REFERENCE, classReference("Size"),
                                               leaf(PhpTokenTypes.SCOPE_RESOLUTION, "::"), leaf(PhpTokenTypes.IDENTIFIER, "SMALL")));
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), phpClass("Box", fields));

    // what the moved code's class references stand for, as the import step of a move is told them
    List<String> reported = new ArrayList<>();
    new PhpClassReferenceExtractor() {
      @Override
      protected void processReference(@NotNull String alias, @NotNull String fqn, @NotNull PsiElement element) {
        reported.add(alias + " " + fqn);
      }
    }.processElement(fields, true);
    assertEquals(List.of("Size \\Size"), reported);
  }
}
