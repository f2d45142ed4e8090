// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.NullableFunction;

import java.util.Map;
import java.util.WeakHashMap;

/** Data computed from a PSI file, computed again once the file's text changed. */
public class PsiFileGist<Data> {
  private final NullableFunction<PsiFile, Data> myCalculator;
  private final Map<PsiFile, Object[]> myData = new WeakHashMap<>();

  PsiFileGist(NullableFunction<PsiFile, Data> calculator) {
    myCalculator = calculator;
  }

  public synchronized Data getFileData(PsiFile file) {
    String text = file.getText();
    Object[] textAndData = myData.get(file);
    if (textAndData == null || !text.equals(textAndData[0])) {
      textAndData = new Object[]{text, myCalculator.fun(file)};
      myData.put(file, textAndData);
    }
    @SuppressWarnings("unchecked") Data data = (Data)textAndData[1];
    return data;
  }
}
