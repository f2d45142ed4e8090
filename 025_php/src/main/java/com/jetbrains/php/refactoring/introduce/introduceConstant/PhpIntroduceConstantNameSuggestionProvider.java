/*
 * Suggests constant names for the selected element. When the value's text reads like words, a name
 * built from that text comes first. The rest comes from the shared suggestion utility, which
 * receives the occupied names and the camel-to-upper converter.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.Locale;
import java.util.Set;

/** Names for a constant of the selected value, in upper case: {@code maxSize} gives {@code MAX_SIZE}, the string 'user name' {@code USER_NAME}. */
public class PhpIntroduceConstantNameSuggestionProvider {
  private final PhpIntroduceContext myContext;
  private final Set<String> myOccupiedNames;

  public PhpIntroduceConstantNameSuggestionProvider(PhpIntroduceContext context, Set<String> occupiedNames) {
    myContext = context;
    myOccupiedNames = occupiedNames;
  }

  public String[] getSuggestedNames() {
    PsiElement element = myContext.getLogicalElement();
    String text = element instanceof PhpExpression ? PhpCodeInsightUtil.toString(element) : null;
    // Only text that starts with a letter and holds just letters, digits, underscores, spaces and
    // hyphens qualifies. Runs of spaces and hyphens become one underscore, so 'user-name x' gives
    // USER_NAME_X, while text with a dot gives no text-based name.
    String[] first = text != null && text.matches("[A-Za-z][A-Za-z0-9_ -]*")
                     ? new String[]{text.trim().replaceAll("[ -]+", "_").toUpperCase(Locale.ROOT)} : new String[0];
    return PhpNameSuggestionUtil.suggestNames(element, myOccupiedNames, false,
                                              PhpIntroduceConstantNameSuggestionProvider::toConstantName, first);
  }

  private static String toConstantName(String camelCase) {
    // An underscore goes between a lower-case letter or digit and the capital after it: maxSize
    // gives MAX_SIZE and utf8Value gives UTF8_VALUE, while a run of capitals such as HTMLPage
    // gives HTMLPAGE.
    return camelCase.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
  }
}
