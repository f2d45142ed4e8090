// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.util.Casing;

/** An element that holds named objects: a root, a database, a schema. */
public interface BasicNamespace extends BasicElement {
  Casing PLAIN_LOWER_CASING = CasingProvider.PLAIN_LOWER_CASING;
  Casing EXACT_CASING = CasingProvider.EXACT_CASING;
}
