/*
 * Keeps the PHP refactoring options as public fields of one application-level service. The
 * platform saves the object that getState returns to other.xml, and on load copies the stored
 * values onto the live instance, so callers of getInstance() see the saved choices. The field
 * initializers are the defaults used while nothing is stored.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

/** The choices the PHP refactoring dialogs remember between runs. */
@State(name = "PhpRefactoringSettings", storages = @Storage("other.xml"))
public final class PhpRefactoringSettings implements PersistentStateComponent<PhpRefactoringSettings> {
  public boolean EXTRACT_METHOD_GENERATE_PHPDOC = true;
  public PhpModifier.Access EXTRACT_METHOD_DEFAULT_VISIBILITY = PhpModifier.Access.PRIVATE;
  /** Inline only the occurrence the refactoring was started on, keeping the variable's definition. */
  public boolean INLINE_LOCAL_THIS;

  public static PhpRefactoringSettings getInstance() {
    return ApplicationManager.getApplication().getService(PhpRefactoringSettings.class);
  }

  @Override
  public PhpRefactoringSettings getState() {
    return this;
  }

  @Override
  public void loadState(PhpRefactoringSettings state) {
    // copyBean copies the loaded field values into this instance rather than replacing it, so
    // references already taken from getInstance() see the restored values.
    XmlSerializerUtil.copyBean(state, this);
  }
}
