/*
 * Runs the incorrect-HTTP-header inspection, found by its short name among registered local
 * inspections, over dummy request files. inspect parses text into a PSI file, walks every element
 * with the inspection's visitor and returns the problems collected. The inspection is held in a
 * field, so custom headers added by a quick fix carry over to later inspect calls in the same
 * test.
 */
package com.intellij.httpClient.http.request.codeInsight;

import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldName;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestIncorrectHttpHeaderInspectionTest {
  private final MockProject project = new MockProject();
  /**
   * Built anew for each test instance from the registered inspection entry, so custom headers
   * added in one test do not leak into the other.
   */
  private final HttpRequestIncorrectHttpHeaderInspection inspection = (HttpRequestIncorrectHttpHeaderInspection)new ExtensionPointName<LocalInspectionEP>(
    "com.intellij.localInspection").getExtensionList().stream().filter(ep -> "IncorrectHttpHeaderInspection".equals(ep.shortName))
    .findFirst().orElseThrow().instantiateTool();

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  /**
   * Problems come back in the order the walk reaches their elements.
   */
  private List<ProblemDescriptor> inspect(String text) {
    PsiFile file = HttpRequestPsiFactory.createDummyFile(project, text);
    ProblemsHolder holder = new ProblemsHolder(file, true);
    visit(file, inspection.buildVisitor(holder, true));
    return holder.getResults();
  }

  /**
   * Pre-order walk: a parent is visited before its children, so problems are listed in document
   * order.
   */
  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    visitor.visitElement(element);
    for (PsiElement child : element.getChildren()) visit(child, visitor);
  }

  @Test
  void unknownHeaderIsReportedUntilAddedAsCustom() {
    // "Accept" is a known header and passes; "X-Trace" is unknown; "content-type" is reported for
    // its case; the JSON key in the body is not a header and must not be reported.
    String request = "GET http://localhost\nAccept: */*\nX-Trace: 1\ncontent-type: a\n\n{\"Body-Line\": 1}\n";
    List<ProblemDescriptor> problems = inspect(request);
    assertEquals(List.of("X-Trace", "content-type"), problems.stream().map(p -> p.getPsiElement().getText()).collect(Collectors.toList()));

    // The first fix of the X-Trace problem adds that name to the custom header set, after which
    // only content-type is still reported.
    problems.get(0).getFixes()[0].applyFix(project, problems.get(0));
    assertEquals(Set.of("X-Trace"), inspection.getCustomHeaders());
    assertEquals(List.of("content-type"), inspect(request).stream().map(p -> p.getPsiElement().getText()).collect(Collectors.toList()));

    // With custom headers turned off the stored X-Trace is ignored, so both headers are reported
    // again.
    inspection.setCustomHeadersEnabled(false);
    assertEquals(2, inspect(request).size());
  }

  @Test
  void headerInAnotherCaseIsReplacedByOneFromAParsedDummyRequest() {
    // Applying the fix for a wrong-case header rewrites it as Content-Type and leaves a header
    // field name element in its place.
    PsiFile file = HttpRequestPsiFactory.createDummyFile(project, "GET http://h\ncontent-type: a\n");
    ProblemsHolder holder = new ProblemsHolder(file, true);
    visit(file, inspection.buildVisitor(holder, true));
    ProblemDescriptor problem = holder.getResults().get(0);
    problem.getFixes()[0].applyFix(project, problem);
    assertEquals("GET http://h\nContent-Type: a\n", file.getText());
    // Descends from the file to the request, to its second child, the header, and to that header's
    // first child, its name.
    assertInstanceOf(HttpHeaderFieldName.class, file.getFirstChild().getFirstChild().getChildren()[1].getFirstChild());
  }
}
