/*
 * Receives import candidates one at a time; a provider's processCandidates hands each candidate it
 * finds to it.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.imports.JSImportCandidate;

import org.jetbrains.annotations.NotNull;

/** Takes import candidates. */
@FunctionalInterface
public interface JSCandidatesProcessor {
  void processCandidate(@NotNull JSImportCandidate candidate);
}
