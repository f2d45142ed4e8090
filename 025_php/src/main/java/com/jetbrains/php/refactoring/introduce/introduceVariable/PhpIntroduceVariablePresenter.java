/*
 * Drives the Introduce Variable dialog. The names declared in the context become occupied, and
 * initDisplay fills the dialog with suggestions, the occurrence count and the embed permission.
 * After OK, an occupied name is reported as a conflict that the user may accept. validate rejects
 * non-identifiers, this and superglobals, but only warns about a taken name; getSettings copies
 * the dialog's choices into a settings value.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;

import java.util.List;

/** Runs the Introduce Variable dialog: the suggested names, and a check that the name is a free variable name. */
public class PhpIntroduceVariablePresenter
  extends PhpIntroduceBasePresenter<PhpIntroduceVariableDialog, PhpIntroduceVariableSettings, PhpIntroduceRefactoringHandler<PhpIntroduceVariableSettings>>
  implements PhpIntroduceBasePresenter.DisplayHandler<PhpIntroduceVariableDialog> {

  public PhpIntroduceVariablePresenter(PhpIntroduceVariableDialog dialog, PhpIntroduceRefactoringHandler<PhpIntroduceVariableSettings> handler,
                                       PhpIntroduceContext introduceContext) {
    super(dialog, handler, introduceContext);
    // getOccupiedElements is called again in initDisplay, where the suggestion provider builds its
    // own name set from those elements.
    handleDeclarations(PhpIntroduceVariableHandler.getOccupiedElements(introduceContext), List.of());
  }

  @Override
  protected void initDisplay() {
    myDisplay.setData(new PhpIntroduceVariableNameSuggestionProvider(myIntroduceContext, PhpIntroduceVariableHandler.getOccupiedElements(myIntroduceContext))
                        .getSuggestedNames(),
                      myIntroduceContext.getOccurrencesCount(), PhpRefactoringUtil.isEmbedVariableAllowed(myIntroduceContext));
  }

  @Override
  public void collectConflicts(MultiMap<PsiElement, String> conflicts) {
    collectNameConflict(conflicts, myDisplay.getName(), "refactoring.extract.variable.conflict.already.exists");
  }

  @Override
  public Pair<Boolean, String> validate(PhpIntroduceVariableDialog display) {
    String name = display.getName();
    // The name this and superglobal names are rejected outright, like a non-identifier.
    if (!PhpLangUtil.isPhpIdentifier(name) || PhpLangUtil.isThisReference(name) || PhpLangUtil.isSuperGlobal(name)) {
      return Pair.create(false, PhpBundle.message("refactoring.extract.base.validator.not.valid.identifier", name));
    }
    // With takenBlocks false, a taken name still passes, with the message attached; after OK,
    // collectConflicts reports it again for confirmation.
    return validateFreeName(name, false, "refactoring.extract.variable.conflict.already.exists");
  }

  @Override
  public PhpIntroduceVariableSettings getSettings() {
    // Takes a snapshot of the three choices at the time of the call, unlike Introduce Constant,
    // whose dialog is its own settings.
    return PhpIntroduceVariableSettings.of(myDisplay.getName(), myDisplay.isReplaceAllOccurrences(), myDisplay.isEmbedVariable());
  }
}
