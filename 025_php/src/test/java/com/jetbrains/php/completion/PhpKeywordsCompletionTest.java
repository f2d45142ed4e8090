/*
 * Builds small PHP PSI trees by hand and asks the PHP keyword completion contributor what it
 * offers at an identifier leaf that stands for the caret. `loadPlugins` picks that contributor out
 * of those registered for PHP and keeps it in a static field, which every test then uses.
 * `inSwitch` and `complete` place the caret inside a switch, pass a `CompletionParameters` at the
 * caret's start offset, and read back the lookup strings. The switch tests differ only in whether
 * a default branch already exists. The last test checks that nothing is offered right after a
 * number and that the result set ends up stopped.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The keywords the registered PHP contributor offers at the caret, on trees made as the parser would make them. */
class PhpKeywordsCompletionTest {
  private static CompletionContributor contributor;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    // Requires an empty failure list, so a plugin that loaded badly fails here rather than later
    // as a missing contributor.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    // `orElseThrow` makes class setup fail if no `PhpKeywordsCompletionContributor` is registered
    // for PHP.
    contributor = CompletionContributor.forLanguage(PhpLanguage.INSTANCE).stream()
      .filter(PhpKeywordsCompletionContributor.class::isInstance).findFirst().orElseThrow();
  }

  /** {@code switch ($a) { [default: $b;] case 1: $c; de<caret> }}: the keywords offered there, whatever their prefix. */
  private static List<String> inSwitch(boolean withDefault) {
    // The identifier "de" is the text typed at the caret; its start offset becomes the completion
    // offset.
    PsiElement caret = leaf(PhpTokenTypes.IDENTIFIER, "de");
    List<PsiElement> children = new ArrayList<>(List.of(leaf(PhpTokenTypes.kwSWITCH, "switch"), ws(), leaf(PhpTokenTypes.chLPAREN, "("),
                                                        variable("a"), leaf(PhpTokenTypes.chRPAREN, ")"), ws(),
                                                        leaf(PhpTokenTypes.chLBRACE, "{")));
    // With `withDefault`, a case with a null label (`default: $b;`) is placed before `case 1`, so
    // the switch already holds a default branch.
    if (withDefault) children.addAll(List.of(ws(), caseOf(null, statement(variable("b")))));
    // The caret leaf goes after the last case and before the closing brace, so it lies in the
    // switch body.
    children.addAll(List.of(ws(), caseOf(number("1"), statement(variable("c"))), ws(), caret, ws(), leaf(PhpTokenTypes.chRBRACE, "}")));
    PhpFileImpl file = file(new MockProject(), leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(),
                            node(SwitchStatement::new, PhpElementTypes.SWITCH, children.toArray(PsiElement.EMPTY_ARRAY)));
    // The offset is read after the file is built, once the leaf has its place in the tree.
    return complete(caret, file, caret.getTextRange().getStartOffset(), "");
  }

  private static List<String> complete(PsiElement position, PsiFile file, int offset, String prefix) {
    // The result set keeps only what matches the given prefix; an empty prefix lets every offered
    // keyword through.
    CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(prefix));
    contributor.fillCompletionVariants(new CompletionParameters(position, file, CompletionType.BASIC, offset, 1), result);
    // Only lookup strings are compared, in the order the contributor added them.
    return result.getElements().stream().map(LookupElement::getLookupString).toList();
  }

  @Test
  void defaultIsOfferedInASwitchWithoutOne() {
    List<String> offered = inSwitch(false);
    // `containsAll` rather than `equals`, because other keywords may be offered as well.
    assertTrue(offered.containsAll(List.of("default", "case")), offered.toString());
  }

  @Test
  void defaultIsNotOfferedInASwitchThatHasOne() {
    List<String> offered = inSwitch(true);
    // The existing default branch removes "default" from the offer, while "case" stays.
    assertFalse(offered.contains("default"), offered.toString());
    assertTrue(offered.contains("case"), offered.toString());
  }

  @Test
  void nothingIsOfferedRightAfterANumber() {
    // <?php 1de<caret>;
    PsiElement caret = leaf(PhpTokenTypes.IDENTIFIER, "de");
    PsiElement semicolon = leaf(PhpTokenTypes.opSEMICOLON, ";");
    PhpFileImpl file = file(new MockProject(), leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(),
                            node(StatementImpl::new, PhpElementTypes.STATEMENT, number("1"), caret, semicolon));
    // Unlike in `inSwitch`, the prefix here is the typed "de".
    CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher("de"));
    contributor.fillCompletionVariants(new CompletionParameters(caret, file, CompletionType.BASIC, caret.getTextRange().getStartOffset(), 1), result);
    assertEquals(List.of(), result.getElements());
    // Besides adding nothing, the contributor has stopped the result set.
    assertTrue(result.isStopped());
  }
}
