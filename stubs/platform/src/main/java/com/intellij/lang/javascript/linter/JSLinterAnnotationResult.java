// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

/** What a linter run gives: the problems found, or a message about the whole file; and the configuration file used. */
public class JSLinterAnnotationResult {
  private final JSLinterInput<?> myInput;
  private final List<JSLinterError> myErrors;
  private final JSLinterFileLevelAnnotation myFileLevelError;
  private final VirtualFile myConfigFile;

  protected JSLinterAnnotationResult(JSLinterInput<?> input, List<JSLinterError> errors, JSLinterFileLevelAnnotation fileLevelError,
                                     VirtualFile configFile) {
    myInput = input;
    myErrors = List.copyOf(errors);
    myFileLevelError = fileLevelError;
    myConfigFile = configFile;
  }

  public static JSLinterAnnotationResult create(JSLinterInput<?> input, JSLinterFileLevelAnnotation fileLevelError, VirtualFile configFile) {
    return new JSLinterAnnotationResult(input, List.of(), fileLevelError, configFile);
  }

  public static JSLinterAnnotationResult createLinterResult(JSLinterInput<?> input, List<JSLinterError> errors, VirtualFile configFile) {
    return new JSLinterAnnotationResult(input, errors, null, configFile);
  }

  public JSLinterInput<?> getInput() {
    return myInput;
  }

  public List<JSLinterError> getErrors() {
    return myErrors;
  }

  public JSLinterFileLevelAnnotation getFileLevelError() {
    return myFileLevelError;
  }

  public VirtualFile getConfigFile() {
    return myConfigFile;
  }
}
