package com.jetbrains.php.refactoring.introduce.introduceField;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;

/** The dialog of Introduce Field; the choices it holds are the settings of the refactoring. */
public interface PhpIntroduceFieldDisplay extends PhpIntroduceBasePresenter.Display, PhpIntroduceFieldSettings {
  /** Fills the dialog: the occurrences, suggested names, the checks of the name, and where the field may get its value. */
  void setData(int occurrencesCount, String[] names, PhpIntroduceBasePresenter.DisplayHandler<PhpIntroduceFieldDisplay> handler,
               boolean canInitInDeclaration, boolean canInitInConstructor, boolean canInitInSetUp, boolean suggestInitInConstructor,
               boolean canInitInMethod, boolean inConstructor, boolean isStatic, boolean replaceSourceElement);
}
