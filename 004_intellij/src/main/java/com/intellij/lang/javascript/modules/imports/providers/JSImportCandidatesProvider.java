package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;

import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Supplies the import candidates of one kind for one import place. */
public interface JSImportCandidatesProvider {
  /** Makes a provider for an import place (a JavaScript plug-in extension); null when it has nothing for the place. */
  interface CandidatesFactory {
    /**
     * Called once per place; a null result leaves the place without candidates of this kind.
     */
    @Nullable JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo);
  }

  /** Hands the candidates of the name to the processor; false when it stopped. */
  boolean processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor, boolean forCompletion);

  /** The names the provider has candidates of, among those the filter takes. */
  @NotNull Set<String> getNames(@NotNull Predicate<String> keyFilter);
}
