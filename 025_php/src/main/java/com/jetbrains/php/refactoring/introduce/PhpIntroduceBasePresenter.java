package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the dialog of an introduce refactoring: fills it, shows it, and once it is confirmed checks for conflicts. The
 * settings are then read from it.
 */
public abstract class PhpIntroduceBasePresenter<D extends PhpIntroduceBasePresenter.Display, S extends PhpIntroduceBaseSettings,
  H extends PhpIntroduceRefactoringHandler<S>> {
  /**
   * Valid, with no message to show.
   */
  protected static final Pair<Boolean, String> EVERYTHING_IS_OK = Pair.create(true, null);

  protected final D myDisplay;
  protected final H myRefactoringHandler;
  protected final PhpIntroduceContext myIntroduceContext;
  /** The names a new element must not take: those declared where it goes, and those predefined there. */
  protected final Set<String> myOccupiedNames = new HashSet<>();
  private boolean myOkExit;

  protected PhpIntroduceBasePresenter(D display, H refactoringHandler, PhpIntroduceContext introduceContext) {
    myDisplay = display;
    myRefactoringHandler = refactoringHandler;
    myIntroduceContext = introduceContext;
  }

  protected void handleDeclarations(Collection<? extends PhpNamedElement> declarations, Collection<String> predefinedNames) {
    for (PhpNamedElement declaration : declarations) {
      // Declarations without a name take none.
      if (declaration.getName() != null) myOccupiedNames.add(declaration.getName());
    }
    myOccupiedNames.addAll(predefinedNames);
  }

  protected abstract void initDisplay();

  public abstract S getSettings();

  /** Shows the dialog; a confirmed one with conflicts goes on only when the user accepts them. */
  public void show() {
    initDisplay();
    myOkExit = myDisplay.showAndGet();
    // Conflicts are checked only when the dialog was confirmed and this presenter handles the
    // display; otherwise its result stands.
    if (myOkExit && this instanceof DisplayHandler) {
      MultiMap<PsiElement, String> conflicts = new MultiMap<>();
      ((DisplayHandler<?>)this).collectConflicts(conflicts);
      if (!conflicts.isEmpty()) {
        // Declining the conflicts turns the result into cancel.
        myOkExit = myRefactoringHandler.reportConflicts(conflicts, myIntroduceContext.getProject()) == DialogWrapper.OK_EXIT_CODE;
      }
    }
  }

  public boolean isOkExit() {
    return myOkExit;
  }

  /** Puts the conflict of a name declared already where the new element goes, with the message of the key. */
  protected void collectNameConflict(MultiMap<PsiElement, String> conflicts, String name, String messageKey) {
    // The conflict is tied to the physical element, so it shows where the refactoring started.
    if (myOccupiedNames.contains(name)) conflicts.putValue(myIntroduceContext.getPhysicalElement(), PhpBundle.message(messageKey, name));
  }

  /** The check of a well-formed name: fine when free, else the message of the key, blocking when a taken name blocks. */
  protected Pair<Boolean, String> validateFreeName(String name, boolean takenBlocks, String messageKey) {
    // The first value is whether the name is accepted: a taken name gives (false, message) when it
    // blocks, or (true, message) as a warning.
    return myOccupiedNames.contains(name) ? Pair.create(!takenBlocks, PhpBundle.message(messageKey, name)) : EVERYTHING_IS_OK;
  }

  /** The dialog of the refactoring. */
  public interface Display {
    boolean showAndGet();
  }

  /** Checks what the dialog holds: whether the name can be taken (with a message, also for a name that may be taken), and conflicts. */
  public interface DisplayHandler<D> {
    void collectConflicts(MultiMap<PsiElement, String> conflicts);

    Pair<Boolean, String> validate(D display);
  }
}
