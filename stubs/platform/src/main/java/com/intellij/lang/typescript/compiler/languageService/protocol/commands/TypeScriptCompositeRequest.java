// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceRequest;

import java.util.List;

/** Several requests sent as one. */
public class TypeScriptCompositeRequest implements JSLanguageServiceObject {
  public final List<JSLanguageServiceRequest> requests;

  public TypeScriptCompositeRequest(List<JSLanguageServiceRequest> requests) {
    this.requests = requests;
  }
}
