package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/**
 * Two states of one variable of which either holds, as after {@code $a === null || $a === false}: the type is what
 * either makes of it, and the state follows from (or contradicts) another only when both of them do.
 */
public class PhpAmbiguousCompositeTypeState extends PhpDfaBasedTypeState {
  private final PhpDfaBasedTypeState myFirst;
  private final PhpDfaBasedTypeState mySecond;

  public PhpAmbiguousCompositeTypeState(PhpDfaBasedTypeState first, PhpDfaBasedTypeState second) {
    // The description names both states, as "(first | second)".
    super("(" + first + " | " + second + ")");
    myFirst = first;
    mySecond = second;
  }

  @Override
  public PhpType applyType(PhpType type) {
    // Either state may hold, so the type is the union of what each makes of it.
    return PhpType.or(myFirst.applyType(type), mySecond.applyType(type));
  }

  @Override
  public boolean coveredBy(Project project, PhpDfaBasedTypeState state, boolean global) {
    // Covered as a whole, or when each state is covered on its own.
    return super.coveredBy(project, state, global) ||
           myFirst.coveredBy(project, state, global) && mySecond.coveredBy(project, state, global);
  }

  @Override
  public boolean excludedBy(Project project, PhpDfaBasedTypeState state, boolean global) {
    // Excluded only when both states are excluded, since otherwise the other state may still hold.
    return myFirst.excludedBy(project, state, global) && mySecond.excludedBy(project, state, global);
  }
}
