// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingModel;

public interface FoldingModelEx extends FoldingModel {
  FoldRegion createFoldRegion(int startOffset, int endOffset, String placeholder, FoldingGroup group, boolean neverExpands);

  FoldRegion[] getAllFoldRegions();
}
