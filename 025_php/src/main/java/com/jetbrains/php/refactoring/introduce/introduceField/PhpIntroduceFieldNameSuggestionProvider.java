package com.jetbrains.php.refactoring.introduce.introduceField;

import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.Set;
import java.util.function.UnaryOperator;

/** Names for a field that takes the selected expression, none of them a field of the class yet. */
public class PhpIntroduceFieldNameSuggestionProvider {
  private final PhpIntroduceContext myContext;
  private final Set<String> myOccupiedNames;

  public PhpIntroduceFieldNameSuggestionProvider(PhpIntroduceContext context, Set<String> occupiedNames) {
    myContext = context;
    myOccupiedNames = occupiedNames;
  }

  public String[] getSuggestedNames() {
    // Names are passed through unchanged, unlike constant names, which are turned to upper case.
    return PhpNameSuggestionUtil.suggestNames(myContext.getLogicalElement(), myOccupiedNames, true, UnaryOperator.identity());
  }
}
