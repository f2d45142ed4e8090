/*
 * Checks that the http-to-https quick fix rewrites the URL scheme through the element manipulator
 * registered for a test leaf type. The test's manipulator records each call as "start-end:text"
 * and leaves the element unchanged, so the assertions see exactly which range and replacement text
 * the fix asked for.
 */
package com.intellij.httpClient.http.security;

import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class Http2HttpsQuickFixTest {
  static class UrlElement extends LeafPsiElement {
    UrlElement(String text) {
      super(new IElementType("URL", null), text);
    }
  }

  @Test
  void replacesSchemeOfTheWholeUrlOrOfTheGivenRange() {
    List<String> changes = new ArrayList<>();
    ElementManipulators.register(UrlElement.class, (element, range, text) -> {
      changes.add(range.getStartOffset() + "-" + range.getEndOffset() + ":" + text);
      return element;
    });
    Http2HttpsQuickFix fix = new Http2HttpsQuickFix("http://example.com/http://x");
    UrlElement url = new UrlElement("\"http://example.com/http://x\"");
    fix.applyFix(new MockProject(), new ProblemDescriptorBase(url, null, "insecure"));
    fix.applyFix(new MockProject(), new ProblemDescriptorBase(url, new TextRange(1, 28), "insecure"));
    assertEquals(List.of("0-29:https://example.com/http://x", "1-28:https://example.com/http://x"), changes);
    assertEquals("Change 'http://' to 'https://'", fix.getFamilyName());
  }
}
