/*
 * Checks the missing-property-type inspection on one private property whose default is an integer.
 * At the project's default language level it is reported, with a quick fix naming the type taken
 * from the default. After the level is lowered to 7.3, the same file yields nothing.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.mock.MockProject;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static com.jetbrains.php.lang.inspections.PhpInspections.*;
import static org.junit.jupiter.api.Assertions.*;

/** A property without a type declaration, from PHP 7.4 on, with the type its default value gives. */
class PhpMissingFieldTypeInspectionTest {
  @Test
  void anUntypedPropertyIsReportedWhereTypedOnesExist() {
    LocalInspectionTool inspection = inspection("PhpMissingFieldTypeInspection");
    MockProject project = new MockProject();
    // The default value 1 is what lets the quick fix name 'int'.
    PhpFileImpl file = file(project, phpClass("Counter", field(modifiers(PhpTokenTypes.kwPRIVATE, "private"), "count", number("1"))));

    List<ProblemDescriptor> problems = inspect(inspection, file);
    assertEquals(List.of("Missing property type declaration"), messages(problems));
    assertEquals("$count", problems.get(0).getPsiElement().getText());
    // Only the first quick fix's name is checked.
    assertEquals("Declare type 'int'", problems.get(0).getFixes()[0].getName());

    // PHP 7.3 has no typed properties
    PhpProjectConfigurationFacade.getInstance(project).setLanguageLevel(PhpLanguageLevel.PHP730);
    // The same file object is inspected again without rebuilding; only the project's language
    // level has changed, so the empty result comes from that level.
    assertEquals(List.of(), messages(inspection, file));
  }
}
