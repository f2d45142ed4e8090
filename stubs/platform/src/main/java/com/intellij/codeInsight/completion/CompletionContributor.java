// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** Runs each provider registered with {@link #extend} whose pattern accepts the element at the caret. */
public abstract class CompletionContributor {
  private final List<Registration> myRegistrations = new ArrayList<>();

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
