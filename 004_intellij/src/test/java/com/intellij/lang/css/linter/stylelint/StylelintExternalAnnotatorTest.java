/*
 * Runs a real stylelint package through node on PATH and checks the annotations the IDE makes from
 * its output. Before each test, a config that enables two rules is written into a fresh temp
 * folder, and the project's stylelint settings are pointed at that node and package. annotate then
 * writes a file, finds it through the virtual file system and passes it through each external
 * annotator registered for its language in the same order the host uses: collectInformation, then
 * doAnnotate, then apply. The last test calls the stylelint annotator directly, so it can inspect
 * a failure that annotate would reject.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.ExternalLanguageAnnotators;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.mock.MockProject;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StylelintExternalAnnotatorTest {
  /** The stylelint that .ci/run installs (see the pom). */
  private static final String STYLELINT = System.getProperty("stylelint.package");

  @TempDir
  Path dir;
  /**
   * A new project per test, because JUnit creates a new test instance for every test method.
   */
  private final MockProject project = new MockProject();

  @BeforeEach
  void setUp() throws Exception {
    PluginManagerCore.loadPlugins();
    // Fails early, with the path in the message, when the system property is unset or the package
    // is not installed there.
    assertTrue(new File(STYLELINT, "bin/stylelint.js").isFile(), "stylelint is not installed at " + STYLELINT);
    // Only these two rules are on, so each test's count of annotations depends on them alone.
    Files.writeString(dir.resolve(".stylelintrc.json"), "{\"rules\": {\"color-no-invalid-hex\": true, \"block-no-empty\": true}}");
    StylelintConfiguration.getInstance(project).setExtendedState(true, new StylelintState(
      NodeJsInterpreterRef.create(PathEnvironmentVariableUtil.findInPath("node").getPath()), new NodePackage(STYLELINT), "", false));
  }

  /** Runs the CSS annotators on the file as the host does: collect, annotate, apply. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private List<Annotation> annotate(String name, String text) throws Exception {
    Files.writeString(dir.resolve(name), text);
    // The file is written to disk first and then looked up through the local file system, so the
    // annotators see real content on disk.
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve(name).toFile()));
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    // Runs every annotator for the language; each must return a JSLinterAnnotationResult with no
    // file-level error, or the cast or the assertion fails.
    for (ExternalAnnotator annotator : ExternalLanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage())) {
      Object info = annotator.collectInformation(file);
      Object result = annotator.doAnnotate(info);
      assertNull(((JSLinterAnnotationResult)result).getFileLevelError());
      annotator.apply(file, result, holder);
    }
    // The holder is itself the list of annotations that apply added.
    return holder;
  }

  @Test
  void brokenRuleIsAnnotated() throws Exception {
    List<Annotation> annotations = annotate("bad.css", "a {\n  color: #ff1az;\n}\n");
    assertEquals(1, annotations.size(), annotations.toString());
    Annotation annotation = annotations.get(0);
    assertEquals("stylelint: Unexpected invalid hex color \"#ff1az\" (color-no-invalid-hex)", annotation.getMessage());
    assertEquals(HighlightSeverity.ERROR, annotation.getSeverity());
    // The annotation starts at the bad color: "a {" is 3 characters, the newline 1, the indent 2
    // and "color: " 7, so the offset is 13.
    assertEquals("a {\n  color: ".length(), annotation.getStartOffset());
  }

  @Test
  void lessAndScssAreLintedInTheirOwnSyntax() throws Exception {
    // a mixin call and a line comment, which are no CSS
    for (List<Annotation> annotations : List.of(annotate("bad.less", "@w: 1px;\na {\n  .m();\n  color: #ff1az;\n}\n"),
                                                annotate("bad.scss", "$w: 1px;\na {\n  // note\n  color: #ff1az;\n}\n"))) {
      // Exactly one annotation means the LESS mixin call and the SCSS line comment did not produce
      // syntax errors, so each file was parsed in its own syntax.
      assertEquals(1, annotations.size(), annotations.toString());
      assertEquals("stylelint: Unexpected invalid hex color \"#ff1az\" (color-no-invalid-hex)", annotations.get(0).getMessage());
    }
  }

  @Test
  void cleanFileHasNoAnnotations() throws Exception {
    // A valid color and a non-empty block break neither rule, so the holder stays empty.
    assertEquals(List.of(), annotate("good.css", "a {\n  color: #fff;\n}\n"));
  }

  @Test
  void stylelintFailureIsAFileLevelWarning() throws Exception {
    // With the rule config deleted and an empty package.json, stylelint finds no configuration.
    Files.delete(dir.resolve(".stylelintrc.json"));
    Files.writeString(dir.resolve("package.json"), "{}");
    Files.writeString(dir.resolve("bare.css"), "a {}\n");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("bare.css").toFile()));
    // Takes the first annotator for CSS and casts it, so the stylelint annotator must come first
    // in that list.
    StylelintExternalAnnotator annotator = (StylelintExternalAnnotator)ExternalLanguageAnnotators.INSTANCE.allForLanguage(file.getLanguage()).get(0);
    JSLinterAnnotationResult result = annotator.doAnnotate(annotator.collectInformation(file));
    // The failure is reported as a file-level error, not as an error tied to a position in the
    // file.
    assertTrue(result.getErrors().isEmpty());
    assertTrue(result.getFileLevelError().getMessage().startsWith("no configuration provided"), result.getFileLevelError().getMessage());
  }
}
