// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.lang.LanguageExtensionPoint;

/** A completion contributor registered for a language ({@code any} for all). */
public class CompletionContributorEP extends LanguageExtensionPoint<CompletionContributor> {
}
