/*
 * Drives the introduce-field refactoring dialog. The constructor collects field declarations
 * visible from the context's scope and passes them, with PHP's predefined dynamic field names, to
 * the base presenter's declaration handling. validate checks a proposed name against PHP
 * identifier rules, reserved field names and the occupied names. initDisplay works out where the
 * new field may be initialized and sends those flags and the suggested names to the display. The
 * display also serves as the settings object, so getSettings reads the user's choices straight
 * from it.
 */
package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpIntroduceFieldPresenter extends PhpIntroduceBasePresenter<PhpIntroduceFieldDisplay, PhpIntroduceFieldSettings,
  PhpIntroduceRefactoringHandler<PhpIntroduceFieldSettings>> implements PhpIntroduceBasePresenter.DisplayHandler<PhpIntroduceFieldDisplay> {

  public PhpIntroduceFieldPresenter(PhpIntroduceFieldDisplay display,
                                    PhpIntroduceRefactoringHandler<PhpIntroduceFieldSettings> refactoringHandler,
                                    PhpIntroduceContext introduceContext) {
    super(display, refactoringHandler, introduceContext);
    // A scope that is not a PhpPsiElement yields an empty set, so no existing field declarations
    // are taken into account.
    PhpPsiElement point = ObjectUtils.tryCast(introduceContext.getScope(), PhpPsiElement.class);
    Set<? extends PhpNamedElement> declarations = point != null
      ? FieldImpl.collectFieldDeclarations(point)
      : Collections.emptySet();
    handleDeclarations(declarations, PhpLangUtil.PREDEFINED_DYNAMIC_FIELDS_SET);
  }

  /**
   * No conflicts are added here. A clash with an existing name is reported by validate instead.
   */
  @Override
  public void collectConflicts(MultiMap<PsiElement, @Nls String> conflicts) {

  }

  @Override
  public @NotNull Pair<Boolean, @Nls String> validate(PhpIntroduceFieldDisplay display) {
    String name = display.getName();
    // The identifier check runs first, so a malformed name never reaches the reserved-name check.
    // Both of these checks return false.
    if (!PhpLangUtil.isPhpIdentifier(name)) {
      return new Pair<>(false, PhpBundle.message("refactoring.extract.base.validator.not.valid.identifier", name));
    }
    if (PhpLangUtil.isPhpReservedFieldName(name)) {
      return new Pair<>(false, PhpBundle.message("refactoring.extract.field.validator.reserved.field.name", name));
    }

    // Unlike the two checks above, a name clash returns true along with a message.
    if (myOccupiedNames.contains(name)) {
      return new Pair<>(true, PhpBundle.message("refactoring.extract.field.conflict.already.exists", name));
    }

    return EVERYTHING_IS_OK;
  }

  @Override
  protected void initDisplay() {
    final boolean isStaticField =
      PhpIntroduceFieldHandler.isStaticContext(myIntroduceContext.getContext());
    final boolean inConstructor = myIntroduceContext.getContext() instanceof Method &&
                                  PhpRefactoringUtil.isConstructor((Method)myIntroduceContext.getContext());
    // The constructor is suggested when the extraction already sits in a constructor or in the
    // same context.
    final boolean suggestFieldInConstructorIfPossible = inConstructor || myIntroduceContext.isInSameContext();
    final PsiElement initValue = myIntroduceContext.getInitializeValue();
    // For example, in a non-static, non-constructor method, the value `$a + 1` with local `$a`
    // gives false, because `$a` would not exist inside the constructor.
    final boolean canInitWithValueInConstructor = (!isStaticField) && (!inConstructor) && (initValue == null || !PhpRefactoringUtil.containsLocalVariables(initValue));
    // With no initial value, declaration-time initialization is always offered.
    final boolean canInitWithValueInDeclaration = initValue == null || PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(initValue);
    final boolean canInitWithValueInMethod = (!isStaticField) && PhpRefactoringUtil.isEmbedVariableAllowed(myIntroduceContext);
    final boolean canInitWithValueInSetUp = PhpFieldInplaceIntroducer.allowInitInSetUp(myIntroduceContext);
    // Most arguments are booleans, so their order must match setData's parameters exactly. A swap
    // would still compile.
    myDisplay.setData(myIntroduceContext.getOccurrencesCount(),
                      new PhpIntroduceFieldNameSuggestionProvider(myIntroduceContext, myOccupiedNames).getSuggestedNames(),
                      this,
                      canInitWithValueInDeclaration,
                      canInitWithValueInConstructor,
                      canInitWithValueInSetUp,
                      suggestFieldInConstructorIfPossible,
                      canInitWithValueInMethod,
                      inConstructor,
                      isStaticField,
                      myIntroduceContext.isToReplaceSourceElement());
  }

  @Override
  public PhpIntroduceFieldSettings getSettings() {
    // The display itself implements the settings, so no separate copy is built.
    return myDisplay;
  }

}
