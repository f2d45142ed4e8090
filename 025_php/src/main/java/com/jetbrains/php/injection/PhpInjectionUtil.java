/*
 * Finds the text pieces of PHP string literals that can host another language, including literals
 * joined by concatenation, and registers them with the IDE's injection registrar.
 * collectInjections flattens an expression into its operands and turns each string literal's text
 * tokens into PhpInjectionInfo ranges. It gives each range a suffix that stands in for an
 * interpolated variable or a following non-literal operand, and accumulates everything in
 * InjectionResult values. For the regex languages it then cuts off the pattern delimiters and
 * picks the extended variant from the trailing modifiers. registerStringLiteralInjection merges
 * touching ranges and feeds them to a MultiHostRegistrar, but only when one of them lies in the
 * given context element.
 */
package com.jetbrains.php.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.regexp.PhpRegexpExtendedLanguage;
import com.jetbrains.php.codeInsight.regexp.PhpRegexpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpInjectionUtil {
  static final List<Class<? extends PhpExpression>> ELEMENTS_TO_INJECT_IN = Arrays.asList(
    StringLiteralExpression.class,
    BinaryExpression.class
  );

  /**
   * Placeholder suffix used when no substitution provider returns text for a variable or
   * non-literal operand; each path that falls back to it also marks the result as containing an
   * unparsable fragment.
   */
  private static final String SQL_USER_PARAMETER = "%name";

  private PhpInjectionUtil() {
  }

  /**
   * Walks upward from context for as long as each ancestor still counts as part of a string, and
   * returns the outermost one. Returns null when context is null or is not itself a string part.
   * For example, starting at 'c' in ('a' . $b . 'c'), the walk passes both concatenations and the
   * parentheses.
   */
  @Nullable
  public static PsiElement getLargestStringLiteral(@Nullable PsiElement context) {
    PsiElement element = null;
    PsiElement current = context;

    // Passing the previously accepted element as the second argument lets any concatenation or
    // parenthesis that directly contains it qualify, even when its other operand is not a string.
    while (isStringLiteralPart(current, element)) {
      element = current;
      current = current.getParent();
    }

    return element;
  }

  /**
   * Only context, registrar and result drive the injection; element and language appear only in
   * the message of the wrapping exception.
   */
  @NotNull
  static InjectionResult registerStringLiteralInjection(@NotNull PsiElement element,
                                                        PsiElement context,
                                                        @NotNull MultiHostRegistrar registrar,
                                                        Language language,
                                                        InjectionResult result) {
    try {
      //noinspection ConstantConditions
      return processElement(context, registrar, result);
    } catch (ProcessCanceledException e) {
      // Cancellation is rethrown unchanged so the platform can abort the work; any other failure
      // is wrapped with the element text and language.
      throw e;
    } catch (Throwable t) {
      throw new RuntimeException("@`" + element.getText() + "` " + language, t);
    }
  }

  /**
   * True for a null-free element that is the given context, a string literal, a parenthesized
   * string part, or a concatenation with a string part on either side. Any other binary operator
   * or element type yields false.
   */
  private static boolean isStringLiteralPart(@Nullable PsiElement element, @Nullable PsiElement context) {
    if (element == null) {
      return false;
    }

    if (element == context) {
      return true;
    }

    if (element instanceof StringLiteralExpression) {
      return true;
    }

    if (element instanceof ParenthesizedExpression) {
      PhpPsiElement contained = ((ParenthesizedExpression) element).getArgument();
      return isStringLiteralPart(contained, context);
    }

    if (element instanceof BinaryExpression) {
      BinaryExpression expr = (BinaryExpression) element;
      PsiElement left = expr.getLeftOperand();
      PsiElement right = expr.getRightOperand();
      final IElementType operation = expr.getOperationType();

      if (operation == PhpTokenTypes.opCONCAT) {
        return isStringLiteralPart(left, context) || isStringLiteralPart(right, context);
      }

      return false;
    }

    return false;
  }

  /**
   * Registers one injection covering all merged places, but only if the result is injected and one
   * of its places has exactly context as host; otherwise the registrar is left untouched and EMPTY
   * is returned.
   */
  @NotNull
  private static InjectionResult processElement(PsiElement context, @NotNull MultiHostRegistrar registrar, @NotNull InjectionResult result) {
    final Collection<PhpInjectionInfo> infos = mergedAdjustmentInfos(result);
    if (result.isInjected() && infos.stream().anyMatch(e -> e.getHost() == context)) {

      // The registrar requires startInjecting, then every addPlace, then doneInjecting in this
      // order.
      registrar.startInjecting(result.getLanguage());
      for (PhpInjectionInfo info : infos) {
        registrar.addPlace(info.getPrefix(), info.getSuffix(), info.getHost(), info.getRange());
      }
      registrar.doneInjecting();
      return result;
    }

    return InjectionResult.EMPTY;
  }

  /**
   * Folds consecutive infos in list order, keeping a running merged info that absorbs each
   * touching neighbour. Two neighbours merge only when the first has a null suffix, the second a
   * null prefix, and they share a host with touching ranges. For example [1,4) and [4,7) become
   * [1,7) with the first info's prefix. An empty input gives an empty list, because mergedInfo
   * stays null and addIfNotNull skips it.
   */
  @NotNull
  private static Collection<PhpInjectionInfo> mergedAdjustmentInfos(@NotNull InjectionResult injectionResult) {
    List<PhpInjectionInfo> mergedInfos = new ArrayList<>();
    PhpInjectionInfo mergedInfo = null;

    for (PhpInjectionInfo info : injectionResult.getInjectionInfos()) {
      if (mergedInfo == null) {
        mergedInfo = info;
        continue;
      }

      if (mergedInfo.getSuffix() == null && info.getPrefix() == null && areAdjustment(mergedInfo, info)) {
        TextRange mergedRange = TextRange.create(mergedInfo.getRange().getStartOffset(), info.getRange().getEndOffset());
        mergedInfo = new PhpInjectionInfo(mergedInfo.getPrefix(), mergedInfo.getSuffix(), mergedInfo.getHost(), mergedRange);
        continue;
      }
      mergedInfos.add(mergedInfo);
      mergedInfo = info;
    }
    ContainerUtil.addIfNotNull(mergedInfos, mergedInfo);
    return mergedInfos;
  }

  private static boolean areAdjustment(PhpInjectionInfo first, PhpInjectionInfo second) {
    // Hosts are compared by identity, and the ranges must touch exactly, with no gap or overlap.
    return first.getHost() == second.getHost() && first.getRange().getEndOffset() == second.getRange().getStartOffset();
  }

  /**
   * Token types whose text becomes injectable content in processStringLiteralExpr.
   */
  private static final TokenSet literals = TokenSet
    .create(PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.STRING_NEW_LINE, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE,
            PhpTokenTypes.HEREDOC_CONTENTS);

  /**
   * Quote tokens met between the skipped opening and closing quotes are treated as content as
   * well.
   */
  private static final TokenSet quotes =
    TokenSet.create(PhpTokenTypes.chLDOUBLE_QUOTE, PhpTokenTypes.chRDOUBLE_QUOTE, PhpTokenTypes.chLSINGLE_QUOTE,
                    PhpTokenTypes.chRSINGLE_QUOTE);

  /**
   * Each string-literal operand gets a suffix derived from its right neighbour in the flattened
   * list. If that neighbour exists and is not a string part, providers supply substitution text;
   * otherwise the suffix is empty. For "SELECT " . $t . " WHERE", the first literal ends with the
   * substitution for $t and the second with "". When a provider yields null, "%name" is used and
   * UNPARSABLE is appended, so the result is flagged.
   */
  public static InjectionResult collectInjections(@NotNull PsiElement element,
                                                  Language language,
                                                  Pair<String, String> prefixSuffix) {
    InjectionResult result = InjectionResult.EMPTY;
    final List<PsiElement> elements = unwrapExpressions(element);
    for (int i = 0; i < elements.size(); i++) {
      final PsiElement e = elements.get(i);
      if (e instanceof StringLiteralExpression) {
        final PsiElement right = (i < elements.size() - 1) ? elements.get(i + 1) : null;
        final String s = !isStringLiteralPart(right, null) && right != null
                         ? getExtFragmentSubst(right.getNode(), element, language)
                         : "";
        final String suffix = s != null ? s : SQL_USER_PARAMETER;
        if (s == null) {
          result = result.append(InjectionResult.UNPARSABLE);
        }
        result = result.append(processStringLiteralExpr((StringLiteralExpression)e, suffix, language));
      }
    }
    // Regex delimiter handling runs only when no non-empty prefix or suffix was requested and
    // something was actually injected.
    if (isRegExp(language) && result.isInjected() && (prefixSuffix == null || (prefixSuffix.first.isEmpty() && prefixSuffix.second.isEmpty()))) {
      return injectRegExp(result, language);
    }
    return result;
  }

  public static boolean isRegExp(Language language) {
    return language == PhpRegexpLanguage.INSTANCE || language == PhpRegexpExtendedLanguage.INSTANCE;
  }

  /**
   * Treats the first character of the first host's contents as the opening delimiter, and its
   * bracket partner, or the same character, as the closing one. For '/ab/i' with value range
   * starting at 1, the first range [1,6) becomes [2,6) and is then split at offset 4. That leaves
   * "ab" for the pattern and "/i" for the modifiers. Infos after the closing delimiter leave the
   * result and only choose the language. Empty contents return the result unchanged.
   */
  @NotNull
  private static InjectionResult injectRegExp(InjectionResult result, Language language) {
    List<PhpInjectionInfo> infos = result.getInjectionInfos();
    PhpInjectionInfo firstInjection = ContainerUtil.getFirstItem(infos);
    if (firstInjection != null) {
      String contents = firstInjection.getHost().getContents();
      if (!contents.isEmpty()) {
        infos = removeLeadingDelimiterFromInjection(infos, firstInjection);
        char leadingDelimiter = contents.charAt(0);
        char trailingDelimiter = bracketDelimiters.getOrDefault(leadingDelimiter, leadingDelimiter);
        final Pair<List<PhpInjectionInfo>, List<PhpInjectionInfo>> infosBeforeAndAfterDelimiter =
          splitInjectionsByTrailingDelimiter(infos, trailingDelimiter);
        final List<PhpInjectionInfo> infosAfterDelimiter = infosBeforeAndAfterDelimiter.getSecond();
        return new InjectionResult(result.isInjected(), infosBeforeAndAfterDelimiter.getFirst(), result.containsUnparsableFragment(),
                                   getRegexpLanguage(language, infosAfterDelimiter));
      }
    }
    return result;
  }

  private static Language getRegexpLanguage(Language language, Collection<PhpInjectionInfo> infosAfterDelimiter) {
    // Only the basic regex language is promoted; the extended one is kept as it is.
    return language == PhpRegexpLanguage.INSTANCE && containsExtendedModifier(infosAfterDelimiter) ? PhpRegexpExtendedLanguage.INSTANCE : language;
  }

  /**
   * Maps each info to its range's text within the host and reports whether any of it contains an
   * 'x' character.
   */
  private static boolean containsExtendedModifier(Collection<PhpInjectionInfo> infosAfterDelimiter) {
    return StreamEx.of(infosAfterDelimiter).map(e -> e.getRange().substring(e.getHost().getText()))
      .anyMatch(content -> content.indexOf('x') >= 0);
  }

  /**
   * Scans infos from the last one backwards for the one whose range holds the last occurrence of
   * the delimiter in its host. The delimiter's contents offset is turned into a host-text offset
   * by adding the value start. That info is split, and it and all later infos go to the second
   * list. If the delimiter sits at the very start of the range, the whole info moves. If no info
   * holds it, the index ends at -1, every info moves to the second list and the first is empty.
   */
  @NotNull
  private static Pair<List<PhpInjectionInfo>, List<PhpInjectionInfo>> splitInjectionsByTrailingDelimiter(List<PhpInjectionInfo> infos,
                                                                                                         char delimiter) {
    int injectionWithTrailingDelimiterIdx = infos.size() - 1;
    // Works on a copy so that the set below leaves the caller's list unchanged.
    infos = new SmartList<>(infos);
    List<PhpInjectionInfo> infosAfterTrailingDelimiter = new SmartList<>();
    while (injectionWithTrailingDelimiterIdx >= 0) {
      PhpInjectionInfo info = infos.get(injectionWithTrailingDelimiterIdx);
      String contents = info.getHost().getContents();
      // Only the last occurrence in each host is checked; if it lies outside this info's range,
      // the search moves on to the previous info.
      int delimiterLastOffset = contents.lastIndexOf(delimiter);
      int valueStart = info.getHost().getValueRange().getStartOffset();
      if (delimiterLastOffset >= 0 && info.getRange().contains(delimiterLastOffset + valueStart)) {
        TextRange rangeBeforeTrailingDelimiter =
          TextRange.create(info.getRange().getStartOffset(), delimiterLastOffset + valueStart);
        if (!rangeBeforeTrailingDelimiter.isEmpty()) {
          infos.set(injectionWithTrailingDelimiterIdx, copy(info, rangeBeforeTrailingDelimiter));
          TextRange rangeAfterTrailingDelimiter = trimLeft(info.getRange(), rangeBeforeTrailingDelimiter.getLength());
          infosAfterTrailingDelimiter.add(copy(info, rangeAfterTrailingDelimiter));
        }
        else {
          injectionWithTrailingDelimiterIdx--;
        }
        break;
      }
      injectionWithTrailingDelimiterIdx--;
    }
    // The index is between -1 and size minus 1 here, so both subList bounds are valid.
    if (injectionWithTrailingDelimiterIdx + 1 <= infos.size() && injectionWithTrailingDelimiterIdx + 1 >= 0) {
      infosAfterTrailingDelimiter.addAll(infos.subList(injectionWithTrailingDelimiterIdx + 1, infos.size()));
      infos = infos.subList(0, injectionWithTrailingDelimiterIdx + 1);
    }
    return Pair.create(infos, infosAfterTrailingDelimiter);
  }

  /**
   * Drops length characters from the start, e.g. [2,6) trimmed by 2 gives [4,6).
   */
  private static TextRange trimLeft(TextRange range, int length) {
    return TextRange.create(range.getStartOffset() + length, range.getEndOffset());
  }

  /**
   * Maps an opening bracket delimiter to its closing partner; any other delimiter closes with
   * itself.
   */
  private static final Map<Character, Character> bracketDelimiters;

  static {
    Map<Character, Character> map = new HashMap<>();
    map.put('(', ')');
    map.put('{', '}');
    map.put('[', ']');
    map.put('<', '>');
    bracketDelimiters = ContainerUtil.unmodifiableOrEmptyMap(map);
  }

  /**
   * Removes the first character of the first info's range, which must begin at the delimiter. If
   * nothing is left, for example [1,2), the info is dropped.
   */
  private static List<PhpInjectionInfo> removeLeadingDelimiterFromInjection(List<PhpInjectionInfo> infos,
                                                                            @NotNull PhpInjectionInfo firstInjection) {
    TextRange shiftedRange =
      TextRange.create(firstInjection.getRange().getStartOffset() + 1, firstInjection.getRange().getEndOffset());
    if (!shiftedRange.isEmpty()) {
      return ContainerUtil.prepend(infos.subList(1, infos.size()), copy(firstInjection, shiftedRange));
    }
    return infos.subList(1, infos.size());
  }

  @NotNull
  private static PhpInjectionInfo copy(PhpInjectionInfo firstInjection, TextRange shiftedRange) {
    return new PhpInjectionInfo(firstInjection.getPrefix(), firstInjection.getSuffix(), firstInjection.getHost(), shiftedRange);
  }

  /**
   * Flattens nested concatenations and parentheses into their leaf operands, collected through a
   * priority queue keyed on start offset and copied into a list.
   */
  public static List<PsiElement> unwrapExpressions(PsiElement element) {
    final Collection<PsiElement> res = new PriorityQueue<>(Comparator.comparingInt(e -> e.getTextRange().getStartOffset()));
    fillExpressions(element, res);
    return new ArrayList<>(res);
  }

  /**
   * Concatenations recurse only into their PhpExpression children, parentheses into their
   * argument, and null arguments are ignored.
   */
  private static void fillExpressions(PsiElement element, Collection<PsiElement> res) {
    if (element instanceof ConcatenationExpression) {
      for (PsiElement child : PhpPsiUtil.getChildren(element, PhpExpression.INSTANCEOF)) {
        fillExpressions(child, res);
      }
    }
    else if (element instanceof ParenthesizedExpression) {
      fillExpressions(((ParenthesizedExpression)element).getArgument(), res);
    }
    else if (element != null){
      res.add(element);
    }
  }

  /**
   * Skips an opening quote, then walks the literal's tokens, making one place for each text or
   * quote token with its range relative to the literal. The suffix is chosen from the following
   * token: a variable gets provider text or "%name", an escape sequence its own text, anything
   * else "". The final chunk takes the caller's suffix.
   */
  @NotNull
  private static InjectionResult processStringLiteralExpr(StringLiteralExpression expr, @NotNull String suffix, Language language) {
    boolean containsUnparsableFragment = false;
    ASTNode child = expr.getNode().getFirstChildNode();
    IElementType type = child.getElementType();
    if (type == PhpTokenTypes.chLDOUBLE_QUOTE || type == PhpTokenTypes.chLSINGLE_QUOTE) {
      child = child.getTreeNext();
    }
    boolean injected = false;
    final List<PhpInjectionInfo> injectionInfos = new SmartList<>();

    while (child != null) {
      ASTNode next = child.getTreeNext();
      type = next != null ? next.getElementType() : null;
      // Skipping the closing quote makes the last text chunk see no next token, so it receives the
      // caller's suffix.
      if (type == PhpTokenTypes.chRDOUBLE_QUOTE || type == PhpTokenTypes.chRSINGLE_QUOTE) {
        next = next.getTreeNext();
      }

      type = child.getElementType();
      if (literals.contains(type) || quotes.contains(type)) {
        final int start = child.getStartOffset() - expr.getTextOffset();
        int end = start + child.getTextLength();

        // A chunk directly before the heredoc end marker is widened by one character.
        if (next != null && next.getElementType() == PhpTokenTypes.HEREDOC_END) {
          end++;
        }
        TextRange range = new TextRange(start, end);
        // Text tokens always have length, so an empty range signals a broken tree.
        assert range.getLength() > 0;

        String chunkSuffix;

        if (next != null) {
          final IElementType nextElementType = next.getElementType();
          if (nextElementType == PhpStubElementTypes.VARIABLE) {
            final String interpolatedVariableSubstitution = getExtFragmentSubst(next, expr, language);
            chunkSuffix = interpolatedVariableSubstitution != null ? interpolatedVariableSubstitution : SQL_USER_PARAMETER;
            containsUnparsableFragment = containsUnparsableFragment || interpolatedVariableSubstitution == null;
          } else if (nextElementType == PhpTokenTypes.ESCAPE_SEQUENCE) {
            chunkSuffix = next.getText();
          }
          else {
            chunkSuffix = "";
          }
        }
        else {
          chunkSuffix = suffix;
        }

        // Places are recorded only when the literal can act as an injection host, so injected
        // stays false otherwise.
        if (expr.isValidHost()) {
          injectionInfos.add(new PhpInjectionInfo("", chunkSuffix, expr, range));
          injected = true;
        }
      } else if (type == PhpStubElementTypes.VARIABLE) {
        containsUnparsableFragment = true;
      }
      child = next;
    }
    return new InjectionResult(injected, injectionInfos, containsUnparsableFragment, language);
  }

  /**
   * Asks each registered provider in turn; the first non-empty answer wins and empty strings are
   * skipped. If none answers, the default SQL provider is used. Escapes in the chosen text are
   * unescaped, and null means no substitution is available.
   */
  @Nullable
  private static String getExtFragmentSubst(ASTNode node, PsiElement context, Language language) {
    String fragment = null;
    for (PhpInjectionExternalFragmentSubstProvider extension : PhpInjectionExternalFragmentSubstProvider.EP_NAME
      .getExtensions(context.getProject())) {
      final String subst = extension.getExtFragmentSubst(node, context, language);
      if (StringUtil.isNotEmpty(subst)) {
        fragment = subst;
        break;
      }
    }
    if (fragment == null) {
      fragment = DefaultSQLInPhpInjectionExternalFragmentSubstProvider.INSTANCE.getExtFragmentSubst(node, context, language);
    }

    return fragment != null ? StringUtil.unescapeStringCharacters(fragment) : null;
  }

  /**
   * One injection place: the host literal, a range within its text, and prefix and suffix text
   * around that range. Host and range are fixed, while prefix and suffix can be reset through the
   * setters.
   */
  public static class PhpInjectionInfo {
    private String myPrefix;
    private String mySuffix;
    private final StringLiteralExpression myHost;
    private final TextRange myRange;

    public PhpInjectionInfo(String prefix, String suffix, StringLiteralExpression injectionHost, TextRange range) {
      myPrefix = prefix;
      mySuffix = suffix;
      myHost = injectionHost;
      myRange = range;
    }

    public String getSuffix() {
      return mySuffix;
    }

    public StringLiteralExpression getHost() {
      return myHost;
    }

    public TextRange getRange() {
      return myRange;
    }

    public String getPrefix() {
      return myPrefix;
    }

    public void setPrefix(String prefix) {
      myPrefix = prefix;
    }

    public void setSuffix(String suffix) {
      mySuffix = suffix;
    }
  }

  /**
   * Accumulated outcome of collecting places; append builds a new instance rather than changing
   * this one. EMPTY and UNPARSABLE carry no places and no language, and differ only in the
   * unparsable flag.
   */
  public static class InjectionResult {
    public static final InjectionResult EMPTY = new InjectionResult(false, false);
    public static final InjectionResult UNPARSABLE = new InjectionResult(false, true);
    private final boolean myInjected;
    private final List<PhpInjectionInfo> myInjectionInfos;
    private final boolean myContainsUnparsableFragment;
    @Nullable private final Language myLanguage;

    private InjectionResult(boolean injected, boolean containsUnparsableFragment) {
      this(injected, Collections.emptyList(), containsUnparsableFragment, null);
    }

    public InjectionResult(boolean injected,
                           List<PhpInjectionInfo> injectionInfos,
                           boolean containsUnparsableFragment,
                           @Nullable Language language) {
      myInjected = injected;
      myInjectionInfos = injectionInfos;
      myContainsUnparsableFragment = containsUnparsableFragment;
      myLanguage = language;
    }

    public boolean isInjected() {
      return myInjected;
    }

    public boolean containsUnparsableFragment() {
      return myContainsUnparsableFragment;
    }

    /**
     * Concatenates the place lists in order and ORs both flags. The language stays this one's
     * unless it is null, so EMPTY.append(x) takes x's language.
     */
    public InjectionResult append(@NotNull InjectionResult result) {
      List<PhpInjectionInfo> injectionInfos = new SmartList<>(myInjectionInfos);
      injectionInfos.addAll(result.getInjectionInfos());
      return new InjectionResult(myInjected || result.isInjected(), injectionInfos,
                                 myContainsUnparsableFragment || result.containsUnparsableFragment(),
                                 myLanguage != null ? myLanguage : result.getLanguage());
    }

    public List<PhpInjectionInfo> getInjectionInfos() {
      return myInjectionInfos;
    }

    @Nullable
    public Language getLanguage() {
      return myLanguage;
    }
  }
}
