// Stand-in of the host's API, written from this project's callers. It lives in this part because it implements this
// part's JSImportCandidatesProvider.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;

/** The base of import candidate providers: the place they supply candidates for. */
public abstract class JSImportCandidatesBase implements JSImportCandidatesProvider {
  /**
   * Set once by the constructor; subclasses read it to supply candidates for this place.
   */
  protected final JSImportPlaceInfo myPlaceInfo;

  protected JSImportCandidatesBase(JSImportPlaceInfo placeInfo) {
    myPlaceInfo = placeInfo;
  }
}
