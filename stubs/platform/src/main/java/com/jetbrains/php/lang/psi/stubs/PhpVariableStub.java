// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Variable;

public interface PhpVariableStub extends PhpNamedStub<Variable> {
}
