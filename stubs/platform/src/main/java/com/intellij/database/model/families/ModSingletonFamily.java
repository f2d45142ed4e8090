// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

/** The family of an element that is the only one of its kind (the root). */
public interface ModSingletonFamily<E extends BasicModElement> extends ModFamily<E> {
}
