// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

/** Matches one file name. */
public class ExactFileNameMatcher implements FileNameMatcher {
  private final String myFileName;

  public ExactFileNameMatcher(String fileName) {
    myFileName = fileName;
  }

  public String getFileName() {
    return myFileName;
  }

  @Override
  public boolean acceptsCharSequence(CharSequence fileName) {
    return myFileName.contentEquals(fileName);
  }

  @Override
  public String getPresentableString() {
    return myFileName;
  }
}
