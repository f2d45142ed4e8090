package com.jetbrains.php.grazie

import com.intellij.grazie.grammar.strategy.BaseGrammarCheckingStrategy
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.lexer.PhpTokenTypes

internal class PhpGrammarCheckingStrategy : BaseGrammarCheckingStrategy {

  override fun isMyContextRoot(element: PsiElement) = element is PhpDocComment ||
                                                      PhpTokenTypes.tsSTRINGS.contains(element.node.elementType)

  override fun isStealth(element: PsiElement) = element is LeafPsiElement && listOf(PhpDocTokenTypes.DOC_COMMENT_START,
                                                                                   PhpDocTokenTypes.DOC_COMMENT_END,
                                                                                   PhpDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK)
    .contains(element.elementType)

  override fun isAbsorb(element: PsiElement) = element is LeafPsiElement && listOf(PhpDocTokenTypes.DOC_TAG_NAME)
    .contains(element.elementType)
}
