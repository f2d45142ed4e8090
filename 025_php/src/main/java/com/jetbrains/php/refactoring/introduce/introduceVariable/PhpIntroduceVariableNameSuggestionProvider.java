package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.HashSet;
import java.util.Set;
import java.util.function.UnaryOperator;

/** Names for a variable that takes the selected expression: from its value, type and place, none of them declared there yet. */
public class PhpIntroduceVariableNameSuggestionProvider {
  private final PhpIntroduceContext myContext;
  private final Set<String> myOccupiedNames = new HashSet<>();

  public PhpIntroduceVariableNameSuggestionProvider(PhpIntroduceContext context, Set<? extends PhpNamedElement> occupiedElements) {
    myContext = context;
    for (PhpNamedElement element : occupiedElements) {
      // Elements without a name are skipped. A name shared by several elements is stored once.
      if (element.getName() != null) myOccupiedNames.add(element.getName());
    }
  }

  public String[] getSuggestedNames() {
    return PhpNameSuggestionUtil.suggestNames(myContext.getLogicalElement(), myOccupiedNames, true, UnaryOperator.identity());
  }
}
