package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** The stub of a variable declared at the top of a file: its name, type, and the type inferred from what is assigned to it. */
public class PhpVariableStubImpl extends PhpNamedStubBase<Variable> implements PhpVariableStub {
  private final PhpType myInferredAssignedType;

  public PhpVariableStubImpl(StubElement parent, IStubElementType elementType, StringRef name, PhpType type, PhpType inferredAssignedType,
                             short flags) {
    super(parent, elementType, name, type, flags, null);
    // Null is stored as the empty type, so the getter never returns null.
    myInferredAssignedType = inferredAssignedType == null ? PhpType.EMPTY : inferredAssignedType;
  }

  /** The types of the values assigned to the variable in its file. */
  public PhpType getInferredAssignedType() {
    return myInferredAssignedType;
  }
}
