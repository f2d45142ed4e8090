/*
 * Gives Apache config directives an external documentation link and a quick-doc HTML summary, both
 * built from the shared directive index.
 */
package com.intellij.lang.apacheConfig.documentation;

import com.intellij.lang.apacheConfig.psi.ACDirectiveBase;
import com.intellij.lang.apacheConfig.psi.schema.ACDirectiveIndex;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

public class ACDocumentationProvider implements DocumentationProvider {

  /**
   * Looks the directive name up in the index and builds a URL from its module and name through
   * DocumentationUtil. Returns null for an unknown name, an entry without a module, or when getURL
   * returns null.
   */
  public List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    if (element instanceof ACDirectiveBase) {
      ACDirectiveBase directive = (ACDirectiveBase)element;
      ACDirectiveIndex.DirectiveEntry resolve = ACDirectiveIndex.shared().resolve(directive.getName());
      String moduleName = resolve != null ? resolve.getModule() : null;
      if (moduleName != null) {
        String url = DocumentationUtil.getURL(moduleName, directive.getName());
        if (url != null) {
          return Collections.singletonList(url);
        }
      }
    }
    return null;
  }

  @Override
  public String generateDoc(PsiElement element, PsiElement originalElement) {
    if (element instanceof ACDirectiveBase) {
      ACDirectiveBase directive = (ACDirectiveBase)element;
      // Unlike getUrlFor, this goes through the directive's own resolve(); if that finds no entry,
      // no doc is shown.
      ACDirectiveIndex.DirectiveEntry directiveEntry = directive.resolve();
      if (directiveEntry == null) return null;
      // Builds four labelled lines. The context is a list, so it renders in List.toString form,
      // for example [server config, .htaccess].
      String result = "<b>Description:</b> " + directiveEntry.getDescription() + "<br>";
      result += "<b>Syntax: </b>" + directiveEntry.getSyntax() + "<br>";
      result += "<b>Module: </b>" + directiveEntry.getModule() + "<br>";
      result += "<b>Context: </b>" + directiveEntry.getContext() + "<br>";
      return result;
    }
    return null;
  }
}
