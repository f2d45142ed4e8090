/*
 * Checks the grammar-checking strategy registered for PHP under the Grazie strategy extension
 * point. It tests which elements are context roots, and how isStealth and isAbsorb treat PHPDoc
 * delimiter and tag-name tokens.
 */
package com.jetbrains.php.grazie;

import com.intellij.grazie.grammar.strategy.BaseGrammarCheckingStrategy;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.LanguageExtension;
import com.jetbrains.php.lang.PhpLanguage;
import org.junit.jupiter.api.BeforeAll;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PhpGrammarCheckingStrategyTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  private final BaseGrammarCheckingStrategy strategy =
    new LanguageExtension<BaseGrammarCheckingStrategy>("com.intellij.grazie.grammar.strategy").forLanguage(PhpLanguage.INSTANCE);

  @Test
  void docCommentsAndStringLiteralsAreChecked() {
    // The comment answers only getNode, getText and getParent, and it has no parent.
    PhpDocComment comment = new PhpDocComment() {
      @Override
      public ASTNode getNode() {
        return new LeafPsiElement(PhpDocTokenTypes.DOC_TEXT, "/** text */");
      }

      @Override
      public String getText() {
        return "/** text */";
      }

      @Override
      public PsiElement getParent() {
        return null;
      }
    };
    assertTrue(strategy.isMyContextRoot(comment));
    // A single-quoted string literal counts as a root; a plain identifier does not.
    assertTrue(strategy.isMyContextRoot(new LeafPsiElement(PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, "'text'")));
    assertFalse(strategy.isMyContextRoot(new LeafPsiElement(PhpTokenTypes.IDENTIFIER, "name")));
  }

  @Test
  void docDelimitersAreStealthAndTagNamesAbsorbed() {
    LeafPsiElement asterisk = new LeafPsiElement(PhpDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK, "*");
    LeafPsiElement tag = new LeafPsiElement(PhpDocTokenTypes.DOC_TAG_NAME, "@param");
    // The leading asterisk is stealth but not absorbed, and the tag name is the reverse.
    assertTrue(strategy.isStealth(asterisk));
    assertFalse(strategy.isStealth(tag));
    assertTrue(strategy.isAbsorb(tag));
    assertFalse(strategy.isAbsorb(asterisk));
  }
}
