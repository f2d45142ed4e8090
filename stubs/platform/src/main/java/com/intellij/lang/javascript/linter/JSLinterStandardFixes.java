// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;

import java.util.List;

/** The fixes offered with each problem of a linter: its own and the one that opens its settings. */
public class JSLinterStandardFixes {
  private List<IntentionAction> myOtherFixes = List.of();
  private JSLinterEditSettingsAction myEditSettingsAction;

  public JSLinterStandardFixes setOtherFixes(List<IntentionAction> otherFixes) {
    myOtherFixes = List.copyOf(otherFixes);
    return this;
  }

  public JSLinterStandardFixes setEditSettingsAction(JSLinterEditSettingsAction editSettingsAction) {
    myEditSettingsAction = editSettingsAction;
    return this;
  }

  public List<IntentionAction> getOtherFixes() {
    return myOtherFixes;
  }

  public JSLinterEditSettingsAction getEditSettingsAction() {
    return myEditSettingsAction;
  }
}
