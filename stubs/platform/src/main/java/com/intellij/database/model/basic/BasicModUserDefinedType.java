// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasUserDefinedType;

/** A type the user defined, as an element of a modifiable model. */
public interface BasicModUserDefinedType extends BasicModNamedElement, DasUserDefinedType {
}
