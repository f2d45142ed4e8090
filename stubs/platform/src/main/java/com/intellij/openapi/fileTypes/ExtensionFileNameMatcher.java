// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

/** Matches the file names with an extension. */
public class ExtensionFileNameMatcher implements FileNameMatcher {
  private final String myExtension;

  public ExtensionFileNameMatcher(String extension) {
    myExtension = extension;
  }

  public String getExtension() {
    return myExtension;
  }

  @Override
  public boolean acceptsCharSequence(CharSequence fileName) {
    return fileName.toString().endsWith("." + myExtension);
  }

  @Override
  public String getPresentableString() {
    return "*." + myExtension;
  }
}
