/*
 * Drives the Introduce Constant dialog. The constructor records the constants already declared in
 * the target scope as occupied names, and initDisplay fills the dialog with suggestions that
 * receive that set. After OK, the base class calls collectConflicts, which flags an occupied name.
 * validate rejects names that are not identifiers or are reserved words, and blocks occupied ones;
 * the dialog itself serves as the settings.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Runs the Introduce Constant dialog: the suggested names, and a check that the name is a free constant name. */
public class PhpIntroduceConstantPresenter
  extends PhpIntroduceBasePresenter<PhpIntroduceConstantDialog, PhpIntroduceConstantSettings, PhpIntroduceRefactoringHandler<PhpIntroduceConstantSettings>>
  implements PhpIntroduceBasePresenter.DisplayHandler<PhpIntroduceConstantDialog> {

  public PhpIntroduceConstantPresenter(PhpIntroduceConstantDialog dialog, PhpIntroduceRefactoringHandler<PhpIntroduceConstantSettings> handler,
                                       PhpIntroduceContext introduceContext) {
    super(dialog, handler, introduceContext);
    // This must run before initDisplay, which hands the same occupied set to the name suggestions;
    // constants add no predefined names.
    handleDeclarations(collectConstDeclarations(introduceContext), List.of());
  }

  /** The constants already declared where the new one goes: those of the class, or those of the file or namespace. */
  public static Collection<? extends PhpNamedElement> collectConstDeclarations(PhpIntroduceContext context) {
    // A null scope gives an empty list, so no name is occupied.
    PsiElement scope = context.getScope();
    List<PhpNamedElement> constants = new ArrayList<>();
    if (scope instanceof PhpClass) {
      // Only constant fields count, so a property with the same name causes no conflict.
      for (Field field : ((PhpClass)scope).getFields()) if (field.isConstant()) constants.add(field);
    }
    else if (scope != null) {
      // Takes every Constant at any depth below the scope, not only its direct children.
      constants.addAll(PsiTreeUtil.findChildrenOfType(scope, Constant.class));
    }
    return constants;
  }

  @Override
  protected void initDisplay() {
    Set<String> occupied = myOccupiedNames;
    // This is the shared occupied set filled in the constructor, so the provider sees every name
    // recorded there.
    myDisplay.setData(new PhpIntroduceConstantNameSuggestionProvider(myIntroduceContext, occupied).getSuggestedNames(),
                      myIntroduceContext.getOccurrencesCount());
  }

  @Override
  public void collectConflicts(MultiMap<PsiElement, String> conflicts) {
    collectNameConflict(conflicts, myDisplay.getName(), "refactoring.extract.constant.conflict.already.exists");
  }

  @Override
  public Pair<Boolean, String> validate(PhpIntroduceConstantDialog display) {
    String name = display.getName();
    if (!PhpLangUtil.isPhpIdentifier(name) || PhpLangUtil.isPhpReservedKeyword(name)) {
      return Pair.create(false, PhpBundle.message("refactoring.extract.base.validator.not.valid.identifier", name));
    }
    // With takenBlocks true, an existing constant of the same name makes the name invalid instead
    // of only warning, unlike Introduce Variable.
    return validateFreeName(name, true, "refactoring.extract.constant.conflict.already.exists");
  }

  @Override
  public PhpIntroduceConstantSettings getSettings() {
    // The dialog implements the settings, so the values are read from its widgets at the moment
    // the refactoring asks for them.
    return myDisplay;
  }
}
