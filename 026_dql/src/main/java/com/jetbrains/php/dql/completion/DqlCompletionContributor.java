/*
 * Supplies basic code completion inside DQL text: keywords the grammar can accept at the caret,
 * and PHP class names where a fully qualified name is being typed. Keyword candidates come from
 * reparsing the text before the caret in a separate DQL file that carries a completion state, so
 * the generated parser itself reports which tokens it expected at that point. Each candidate
 * becomes a bold lookup item, and known functions get parentheses. Class names come from the PHP
 * index, narrowed by any namespace already written before the name.
 */
package com.jetbrains.php.dql.completion;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.TailTypeDecorator;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.PhpFqnPrefixMatcher;
import com.jetbrains.php.dql.DqlLanguage;
import com.jetbrains.php.dql.DqlTypes;
import com.jetbrains.php.dql.lexer.DqlLexer;
import com.jetbrains.php.dql.psi.DqlFullyQualifiedName;
import com.jetbrains.php.dql.psi.DqlNamespaceReferenceExpression;
import com.jetbrains.php.dql.psi.impl.DqlLiteralImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DqlCompletionContributor extends CompletionContributor {

  /**
   * Matches a leaf whose direct parent is a DQL literal; it keeps keyword completion out of
   * literal contents.
   */
  public static final PsiElementPattern.Capture<PsiElement> IN_DQL_STRING_EXPRESSION =
    PlatformPatterns.psiElement().withParent(DqlLiteralImpl.class);

  public DqlCompletionContributor() {
    // Keywords are offered anywhere in DQL except inside a literal, and class names are offered
    // when the caret leaf's grandparent is a fully qualified name; both providers can match the
    // same position and then both add items.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withLanguage(DqlLanguage.INSTANCE).andNot(IN_DQL_STRING_EXPRESSION),
           new DqlKeywordCompletionProvider());
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withLanguage(DqlLanguage.INSTANCE).withSuperParent(2, DqlFullyQualifiedName.class),
           new DqlFullyQualifiedNameCompletionContributor());
  }

  static final class DqlKeywordCompletionProvider extends CompletionProvider<CompletionParameters> {

    /**
     * Token types whose names must not be offered as keywords: the literal kinds and plain
     * identifiers, which the parser may still list as expected.
     */
    public static final Set<IElementType> NOT_KEYWORD_CONTEXT_ELEMENT_TYPES =
      Set.of(DqlTypes.DQL_STRING, DqlTypes.DQL_NUMBER, DqlTypes.DQL_BOOLEAN, DqlTypes.DQL_CHAR,
             DqlLexer.DQL_ID,
             DqlTypes.DQL_FLOAT);
    /**
     * Keywords that complete as function calls; the set is case-insensitive, so a lowercase token
     * name still matches.
     */
    private static final Set<String> ourFunctionsWithParens =
      CollectionFactory.createCaseInsensitiveStringSet(Arrays.asList("AVG",
                                                                     "MAX", "MIN", "SUM", "COUNT", "LENGTH", "LOCALE", "ABS", "SQRT",
                                                                     "MOD", "SIZE", "DATE_DIFF", "BIT_AND", "BIT_OR", "DATE_ADD",
                                                                     "DATE_SUB", "CONCAT", "SUBSTRING", "TRIM", "LOWER", "UPPER",
                                                                     "IDENTITY"));

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      for (String keyword : getKeywords(parameters.getPosition())) {
        result.addElement(createKeywordLookupElement(keyword));
      }
    }

    private static Collection<String> getKeywords(PsiElement position) {
      PsiFile dqlFile = position.getContainingFile();
      // Unescaped text of the DQL file up to, but not including, the caret leaf, so the parse
      // below ends exactly where completion was requested.
      String fragment = InjectedLanguageUtilBase.getUnescapedText(dqlFile, null, position);
      boolean empty = StringUtil.isEmptyOrSpaces(fragment);
      // A blank prefix is replaced by a fixed identifier text and the offset becomes 0, so the
      // parser reports the tokens that can begin a statement.
      String text = empty ? "IntellijIdeaRulezzz " : fragment;
      // The fragment is parsed in a file of its own so the completion state can be attached to it.
      PsiFile file = PsiFileFactory.getInstance(dqlFile.getProject()).createFileFromText("a.ql", DqlLanguage.INSTANCE, text, true, false);
      // The offset is the end of the fragment; for "SELECT u FROM " it is 14.
      int completionOffset = empty ? 0 : fragment.length();
      GeneratedParserUtilBase.CompletionState state = new GeneratedParserUtilBase.CompletionState(completionOffset) {
        @Override
        public @Nullable String convertItem(Object o) {
          // Arrays are left to the base conversion; a single token type becomes its display name
          // unless it is in NOT_KEYWORD_CONTEXT_ELEMENT_TYPES, and names that do not start with a
          // Java identifier character, such as operators, yield null.
          if (o instanceof IElementType[]) return super.convertItem(o);
          String text = o instanceof IElementType && !NOT_KEYWORD_CONTEXT_ELEMENT_TYPES.contains((IElementType)o) ? o.toString() : null;
          return text != null && text.length() > 0 && StringUtil.isJavaIdentifierStart(text.charAt(0)) ? text : null;
        }
      };
      // The state has to be attached before parsing, because the generated parser reads it from
      // this key while building the tree and fills state.items.
      file.putUserData(GeneratedParserUtilBase.COMPLETION_STATE_KEY, state);
      // Forces the lazy parse, which is the step that collects the expected tokens.
      TreeUtil.ensureParsed(file.getNode());
      return state.items;
    }

    private static @NotNull LookupElement createKeywordLookupElement(String keyword) {
      LookupElementBuilder builder = LookupElementBuilder.create(keyword).bold();
      // Function names get a "()" tail, a function icon and an insert handler that adds
      // parentheses; other keywords match case-insensitively and are followed by a space.
      if (ourFunctionsWithParens.contains(keyword)) {
        return builder
          .withInsertHandler(ParenthesesInsertHandler.WITH_PARAMETERS)
          .withTailText("()")
          .withIcon(PhpIcons.FUNCTION);
      }
      else {
        return TailTypeDecorator
          .withTail(builder.withCaseSensitivity(false), TailType.SPACE);
      }
    }
  }

  private static class DqlFullyQualifiedNameCompletionContributor extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet resultSet) {
      PhpIndex phpIndex = PhpIndex.getInstance(parameters.getPosition().getProject());
      final DqlFullyQualifiedName parentOfType =
        PsiTreeUtil.getParentOfType(parameters.getPosition().getOriginalElement(), DqlFullyQualifiedName.class);
      // Without an enclosing fully qualified name there is nothing to complete.
      if (parentOfType == null) {
        return;
      }
      final DqlNamespaceReferenceExpression namespaceReferenceExpression = parentOfType.getNamespaceReferenceExpression();

      // A qualifier counts only if its text is non-empty.
      boolean hasNamespaceReferenceBefore = namespaceReferenceExpression != null && !namespaceReferenceExpression.getText().isEmpty();

      // With a qualifier such as "App\Entity", classes are checked against namespace
      // "\App\Entity"; without one, every class passes.
      Predicate<? super PhpClass> predicate = aClass -> {
        if (!hasNamespaceReferenceBefore) return true;
        return PhpCompletionUtil.hasNamespace("\\" + namespaceReferenceExpression.getText(), false, aClass);
      };

      PrefixMatcher resultSetPrefixMatcher = resultSet.getPrefixMatcher();
      // Without a qualifier the prefix matcher is wrapped in PhpFqnPrefixMatcher and items insert
      // the presentable FQN; with a qualifier the plain matcher and short names are used, because
      // the namespace is already written.
      boolean added = PhpCompletionUtil.addClasses(phpIndex, hasNamespaceReferenceBefore ? resultSetPrefixMatcher :
        new PhpFqnPrefixMatcher(resultSetPrefixMatcher), predicate, c -> {
        resultSet.addElement(createLookupElement(c, hasNamespaceReferenceBefore));
      });
      // When addClasses returns false, the result set is passed to the PHP overflow handling.
      if (!added) {
        PhpCompletionContributor.handleOverflow(resultSet);
      }
    }
  }

  /**
   * Uses the short class name after a qualifier and the presentable fully qualified name
   * otherwise, both with the class icon.
   */
  private static @NotNull LookupElementBuilder createLookupElement(PhpClass e, boolean hasNamespaceReferenceBefore) {
    return LookupElementBuilder.create(hasNamespaceReferenceBefore ? e.getName() : PhpLangUtil.toPresentableFQN(e.getFQN()))
      .withIcon(PlatformIcons.CLASS_ICON);
  }
}
