/*
 * Decides which language to inject into PHP string literals and registers that injection with the
 * IDE. A subclass names the language for an element through doGetInjectedLanguage, and generic
 * RegExp and PHP results are swapped for their PHP-specific variants. When the literal names no
 * language itself but is assigned to a variable, control flow is followed to a later read of that
 * variable that does carry a language. Constant string operands concatenated around that read
 * become the prefix and suffix of the injected fragments. Before registration, the result passes
 * through the first injector of this kind that patches it.
 */
package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.regexp.PhpRegexpLanguage;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.intellij.lang.regexp.RegExpLanguage;
import org.intellij.plugins.intelliLang.inject.InjectorUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInjectorBase implements MultiHostInjector {
  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    // Registration comes first; the follow-up step runs only when something was actually injected.
    final PhpInjectionUtil.InjectionResult result = registerInjection(registrar, context);
    if (result.isInjected()) {
      processInjectedResult(result, context);
    }
  }

  /**
   * When a fragment could not be parsed, the language is looked up again and the injected file for
   * that language is marked with the FRANKENSTEIN_INJECTION user data flag.
   */
  protected void processInjectedResult(PhpInjectionUtil.InjectionResult result, @NotNull PsiElement context) {
    if (result.containsUnparsableFragment()) {
      Pair<PsiElement, Language> language = getInjectedLanguage(context);
      if (language != null) {
        InjectorUtils.putInjectedFileUserData(context, language.getSecond(), InjectedLanguageUtil.FRANKENSTEIN_INJECTION, Boolean.TRUE);
      }
    }
  }

  @Override
  public @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return PhpInjectionUtil.ELEMENTS_TO_INJECT_IN;
  }

  /**
   * Returns the language to inject into the given element, or null if there is none.
   */
  @Nullable
  protected abstract Language doGetInjectedLanguage(@NotNull PsiElement context);

  /**
   * Returns null for elements that are not valid injection hosts. The pair's first element is null
   * when the language comes from the element itself. It is the anchor of the reading variable
   * access when the language was found through usages, and registerInjection relies on that
   * difference to decide whether to add a usage-based prefix and suffix.
   */
  @Nullable
  public Pair<@Nullable PsiElement, @NotNull Language> getInjectedLanguage(@NotNull PsiElement context) {
    if ((context instanceof PsiLanguageInjectionHost) && ((PsiLanguageInjectionHost)context).isValidHost()) {
      Language injectedLanguage = getSubstitutedLanguage(context);
      if (injectedLanguage != null) {
        return Pair.create(null, injectedLanguage);
      }
      else {
        return getInjectedLanguageFromUsages(context);
      }
    }
    return null;
  }

  /**
   * This method finds the language injection on another read access and use it here
   */
  @Nullable
  private Pair<PsiElement, Language> getInjectedLanguageFromUsages(@NotNull PsiElement context) {
    // Only a plain assignment whose right-hand side is exactly the largest enclosing literal
    // qualifies, e.g. $q = "SELECT 1"; then later reads of $q are searched.
    PsiElement literal = PhpInjectionUtil.getLargestStringLiteral(context);
    if (literal == null) return null;
    PsiElement parent = literal.getParent();
    if (!(parent instanceof AssignmentExpression)) return null;
    if (((AssignmentExpression)parent).getValue() != literal) return null;
    PhpPsiElement variable = ((AssignmentExpression)parent).getVariable();
    if (variable instanceof Variable) {
      return getLanguageFromVariableUsages((Variable)variable);
    }
    return null;
  }

  @Nullable
  private Pair<PsiElement, Language> getLanguageFromVariableUsages(@NotNull Variable variable) {
    // Starts at the variable's own access instruction and walks its control-flow successors.
    PhpAccessVariableInstruction accessInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (accessInstruction != null) {
      Collection<Pair<PsiElement, Language>> foundLanguages = new HashSet<>();
      PhpControlFlowUtil.processSuccessors(accessInstruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          // Only accesses with the same variable name matter; other instructions fall through to
          // the default processing.
          if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variable.getName())) {
            PhpPsiElement anchor = instruction.getAnchor();
            Language injectedLanguage = getSubstitutedLanguage(anchor);
            // This check comes before the language check, so a reassignment never contributes a
            // language even if it has one itself.
            if (VariableImpl.isLocalWriteAccess(anchor)) {
              return false; // the variable is reassigned here
            }
            if (injectedLanguage != null) {
              foundLanguages.add(Pair.create(anchor, injectedLanguage));
              return false;
            }
          }
          return super.processAccessVariableInstruction(instruction);
        }
      });
      // Null unless exactly one distinct (anchor, language) pair was found. The set removes
      // duplicates, so reads that reach the same anchor and language count once, while two
      // different languages or anchors give no result.
      return ContainerUtil.getOnlyItem(foundLanguages);
    }
    return null;
  }

  @Nullable
  private Language getSubstitutedLanguage(@NotNull PsiElement context) {
    // Other languages pass through unchanged, and a null result from the subclass stays null.
    Language injectedLanguage = doGetInjectedLanguage(context);
    if (RegExpLanguage.INSTANCE.is(injectedLanguage)) {
      return PhpRegexpLanguage.INSTANCE;
    }
    if (PhpLanguage.INSTANCE.is(injectedLanguage)) {
      return PhpLanguage.INJECTABLE_INSTANCE;
    }
    return injectedLanguage;
  }

  protected PhpInjectionUtil.InjectionResult registerInjection(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    Pair<PsiElement, Language> injectedLanguage = getInjectedLanguage(context);
    if (injectedLanguage == null) {
      return PhpInjectionUtil.InjectionResult.EMPTY;
    }

    PsiElement literal = PhpInjectionUtil.getLargestStringLiteral(context);

    if (literal == null) {
      return PhpInjectionUtil.InjectionResult.EMPTY;
    }

    // The concatenation around the reading anchor supplies text that surrounds the variable at its
    // use site.
    Pair<String, String> prefixSuffixBasedOnUsage = computePrefixSuffixFromUsages(injectedLanguage.getFirst());
    PhpInjectionUtil.InjectionResult injectionResult = PhpInjectionUtil.collectInjections(literal, injectedLanguage.getSecond(),
                                                                                           prefixSuffixBasedOnUsage);
    List<PhpInjectionUtil.PhpInjectionInfo> injectionInfos = injectionResult.getInjectionInfos();
    // For a usage-based injection, the injection is dropped entirely when the operands around the
    // read are not all string literals.
    if (injectedLanguage.getFirst() != null && !injectionInfos.isEmpty()) {
      //injection applied to variable
      if (prefixSuffixBasedOnUsage == null) return PhpInjectionUtil.InjectionResult.EMPTY;
      addPrefixSuffixFromUsages(prefixSuffixBasedOnUsage, injectionInfos, injectedLanguage.getSecond());
    }
    // The result is passed through patchResult before it is registered, so substitutions from any
    // injector of this kind apply here.
    return PhpInjectionUtil.registerStringLiteralInjection(literal, context, registrar, injectedLanguage.second, patchResult(context.getProject(), injectionResult));
  }

  /**
   * Adds the usage prefix to the first fragment and the usage suffix to the last one. For regexp
   * languages, one character is first trimmed from the outer end of each part; e.g. prefix "/^"
   * becomes "^" and suffix "$/i" becomes "$/".
   */
  private static void addPrefixSuffixFromUsages(Pair<String, String> prefixSuffixBasedOnUsage,
                                                List<PhpInjectionUtil.PhpInjectionInfo> injectionInfos,
                                                Language language) {
    String prefix = prefixSuffixBasedOnUsage.first;
    String suffix = prefixSuffixBasedOnUsage.second;
    if (PhpInjectionUtil.isRegExp(language)) {
      if (!prefix.isEmpty()) {
        prefix = prefix.substring(1);
      }
      if (!suffix.isEmpty()) {
        suffix = suffix.substring(0, suffix.length() - 1);
      }
    }

    // The list must be non-empty and mutable; the caller checks non-emptiness. With a single
    // fragment, the second get reads the already-replaced entry, so both the prefix and the suffix
    // end up on it.
    PhpInjectionUtil.PhpInjectionInfo firstInjectionInPlace = injectionInfos.get(0);
    injectionInfos.set(0, new PhpInjectionUtil.PhpInjectionInfo(prefix + firstInjectionInPlace.getPrefix(), firstInjectionInPlace.getSuffix(), firstInjectionInPlace.getHost(), firstInjectionInPlace.getRange()));
    PhpInjectionUtil.PhpInjectionInfo lastInjectionInPlace = injectionInfos.get(injectionInfos.size() - 1);
    injectionInfos.set(injectionInfos.size() - 1, new PhpInjectionUtil.PhpInjectionInfo(lastInjectionInPlace.getPrefix(), lastInjectionInPlace.getSuffix() + suffix, lastInjectionInPlace.getHost(), lastInjectionInPlace.getRange()));
  }

  /**
   * Climbs to the outermost concatenation above the target, then splits it into operands. For
   * "SELECT " . $x . " LIMIT 1" with target $x, the prefix is "SELECT " and the suffix is " LIMIT
   * 1". Returns null if the target is not one of the operands, or if any operand before or after
   * it is not a string literal.
   */
  @Nullable
  private static Pair<String, String> computePrefixSuffixFromUsages(PsiElement injectionTarget) {
    PsiElement highestConcatenation = injectionTarget;
    while (true) {
      ConcatenationExpression concat = PhpPsiUtil.getParentByCondition(highestConcatenation, ConcatenationExpression.class::isInstance);
      if (concat != null) {
        highestConcatenation = concat;
      }
      else {
        List<PsiElement> operands = PhpInjectionUtil.unwrapExpressions(highestConcatenation);
        int injectionTargetIndex = operands.indexOf(injectionTarget);
        if (injectionTargetIndex < 0) return null;
        String prefix = joinStringLiteralsToString(operands.subList(0, injectionTargetIndex));
        String suffix = joinStringLiteralsToString(operands.subList(injectionTargetIndex + 1, operands.size()));
        if (prefix == null || suffix == null) return null;
        return Pair.create(prefix, suffix);
      }
    }
  }

  /**
   * Returns null on the first non-literal element; an empty list gives an empty string.
   */
  private static String joinStringLiteralsToString(List<PsiElement> elements) {
    StringBuilder concatenated = new StringBuilder();
    for (PsiElement element : elements) {
      if (!(element instanceof StringLiteralExpression)) return null;
      concatenated.append(((StringLiteralExpression)element).getContents());
    }
    return concatenated.toString();
  }

  /**
   * Subclasses may override this to patch the InjectionResult; returns null when nothing is patched.
   * For SQL injections, the substitutions from #g#F\PHPSTORM_META\sql_injection_subst are applied.
   */
  @Nullable
  protected PhpInjectionUtil.InjectionResult patchInjectionResult(@NotNull PhpInjectionUtil.InjectionResult result) {
    // Applies only when the language's display name contains "SQL".
    if (result.getLanguage() != null && result.getLanguage().getDisplayName().contains("SQL")) {
      // Any fragment will do here, since it is used only to reach the project.
      final PhpInjectionUtil.PhpInjectionInfo info = result.getInjectionInfos().stream().findAny().orElse(null);

      if (info != null) {
        final Map<String, PhpMetaTypeMappingsTable> table = PhpParameterBasedTypeProvider.getStaticMethodTypesMap(info.getHost().getProject());
        // Both the table and the entry under this key may be missing, and then nothing is patched.
        final PhpMetaTypeMappingsTable mapping = table != null ? table.get("#g#F\\PHPSTORM_META\\sql_injection_subst") : null;

        if (mapping != null && !mapping.getKeys().isEmpty()) {
          // Keys are applied one after another, each to the fragments produced by the previous
          // key. The replacement is the key's first mapped value, or the key itself when it maps
          // to nothing.
          for (String key : mapping.getKeys()) {
            final List<PhpInjectionUtil.PhpInjectionInfo> fragmentsSubstitutions = result
              .getInjectionInfos()
              .stream()
              .flatMap(it -> substitute(it, key, mapping.get(key).stream().findFirst().orElse(key)))
              .collect(Collectors.toList());
            result = new PhpInjectionUtil.InjectionResult(
              result.isInjected(), fragmentsSubstitutions, result.containsUnparsableFragment(), result.getLanguage());
          }
          return result;
        }
      }
    }

    return null;
  }

  /**
   * Splits one fragment at every occurrence of lookup in its host text. The matched text is left
   * out of the host ranges, and subst is appended as the suffix of the chunk before it. Only the
   * first chunk keeps the original prefix, and only the final chunk keeps the original suffix.
   * Example: text "a KEY b" at range start 10 with lookup "KEY" gives [10,12) with suffix subst,
   * then [15,17).
   */
  private static Stream<PhpInjectionUtil.PhpInjectionInfo> substitute(PhpInjectionUtil.PhpInjectionInfo info, String lookup, String subst) {
    Collection<PhpInjectionUtil.PhpInjectionInfo> substitutions = null;
    final int originalStartOffset = info.getRange().getStartOffset();
    // Offsets found in this text are relative to the range start, which is why each chunk range is
    // shifted right by originalStartOffset.
    final String text = info.getRange().substring(info.getHost().getText());
    int prefixIndex = text.indexOf(lookup);

    if (prefixIndex != -1) {
      final List<PhpInjectionUtil.PhpInjectionInfo> toReturn = new SmartList<>();
      int chunkStartOffset = 0;
      String externalPrefix = info.getPrefix();

      while (prefixIndex >= 0) {
        toReturn.add(new PhpInjectionUtil.PhpInjectionInfo(
          externalPrefix,
          subst,
          info.getHost(),
          new TextRange(chunkStartOffset, prefixIndex).shiftRight(originalStartOffset))
        );
        externalPrefix = "";
        chunkStartOffset = prefixIndex + lookup.length();
        prefixIndex = text.indexOf(lookup, chunkStartOffset);
      }
      String concatenatedSuffix = info.getSuffix();

      toReturn.add(
        new PhpInjectionUtil.PhpInjectionInfo(
          "",
          concatenatedSuffix,
          info.getHost(),
          TextRange.create(chunkStartOffset + originalStartOffset, info.getRange().getEndOffset()))
      );
      substitutions = toReturn;
    }

    // When the lookup does not occur, the fragment is returned unchanged as a one-element stream.
    return substitutions != null && !substitutions.isEmpty() ? substitutions.stream() : Stream.of(info);
  }

  @NotNull
  private static PhpInjectionUtil.InjectionResult patchResult(@NotNull Project project, @NotNull PhpInjectionUtil.InjectionResult result) {
    // Every injector of this class registered for the project is asked in turn. The first non-null
    // patch wins, so at most one injector's patch applies; otherwise the original result is kept.
    final PhpInjectionUtil.InjectionResult patched =
      StreamEx.of(MULTIHOST_INJECTOR_EP_NAME.getExtensions(project))
              .select(PhpInjectorBase.class)
              .map(it -> it.patchInjectionResult(result))
              .nonNull()
              .findFirst()
              .orElse(result);

    return patched;
  }

  /**
   * Returns the PhpDoc comment directly before the literal. Otherwise it moves up to the call,
   * statement or array that holds the literal and looks for a doc comment before that.
   */
  @Nullable
  public static PhpDocComment getDocComment(@NotNull PsiElement context) {
    if (!(context instanceof StringLiteralExpression)) return null;

    PhpPsiElement sibling = ((StringLiteralExpression)context).getPrevPsiSibling();
    if (sibling instanceof PhpDocComment) {
      return (PhpDocComment)sibling;
    }

    PsiElement parent = context.getParent();
    if (sibling == null && (
      parent instanceof ParameterList || parent instanceof Statement ||
      PhpPsiUtil.isOfType(parent, PhpElementTypes.PARAMETER_DEFAULT_VALUE, PhpElementTypes.ARRAY_VALUE)
    )) {
      // for default values of parameters and for literals in arrays we need to get doc of function call
      context = parent;
    }
    else if (PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_KEY)) {
      // for keys in arrays we also need to get doc of function call
      parent = parent.getParent();
      // A key inside an array creation is lifted past the array itself, so the search continues
      // from the array's parent.
      if (PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_CREATION_EXPRESSION)) {
        parent = parent.getParent();
      }
      context = parent;
    }

    // Climbs through enclosing binary expressions, so a doc comment placed before a whole
    // expression such as a concatenation is still found.
    while (context.getParent() instanceof BinaryExpression) {
      context = context.getParent();
    }

    sibling = ((PhpPsiElement)context).getPrevPsiSibling();
    if (sibling instanceof PhpDocComment) {
      return (PhpDocComment)sibling;
    }
    return null;
  }
}
