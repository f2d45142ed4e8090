// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

/** An ES6 class expression {@code const A = class {}}. */
public interface ES6ClassExpression extends JSClassExpression {
}
