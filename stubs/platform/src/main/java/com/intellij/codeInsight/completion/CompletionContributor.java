// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** Runs each provider registered with {@link #extend} whose pattern accepts the element at the caret. */
public abstract class CompletionContributor {
  private static final com.intellij.lang.LanguageExtension<CompletionContributor> CONTRIBUTORS =
    new com.intellij.lang.LanguageExtension<>("com.intellij.completion.contributor");

  private final List<Registration> myRegistrations = new ArrayList<>();

  /** The contributors registered for the language and for any language (extension {@code completion.contributor}). */
  public static List<CompletionContributor> forLanguage(com.intellij.lang.Language language) {
    return CONTRIBUTORS.allForLanguage(language);
  }

  private record Registration(CompletionType type, ElementPattern<? extends PsiElement> place,
                              CompletionProvider<CompletionParameters> provider) {
  }

  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place,
                           CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Registration registration : myRegistrations) {
      if (result.isStopped()) return;
      if (registration.type != null && registration.type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (registration.place.accepts(parameters.getPosition(), context)) {
        registration.provider.addCompletionVariants(parameters, context, result);
      }
    }
  }

  public void beforeCompletion(CompletionInitializationContext context) {
  }
}
