/*
 * Exercises the quality-tool base classes end to end on an XML report from a minimal tool declared
 * in this class. XmlToolType, XmlToolConfiguration and XmlToolInspection answer the names and
 * settings the base classes ask for. XmlToolMessageProcessor turns report elements into problems,
 * and XmlToolAnnotator and XmlToolGlobalInspection connect that processor to the editor and batch
 * paths. The first test drives doAnnotate and then apply, and reads the annotation ranges. The
 * second feeds report lines to the processor by hand, puts its problems and the processor into the
 * project's user data, and calls checkFile. Both check the file phpFile writes to disk, so line
 * and column numbers map to offsets of CODE.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The quality-tool base run on the XML report of a tool made here (no concrete tool is in the part). */
class QualityToolXmlOutputTest {
  private static final String CODE = "<?php\n$a = 1;\n$b = 2;\n";

  /**
   * Loads the plug-ins once, before any test of the class creates its project.
   */
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void theToolsXmlReportAnnotatesTheLinesItNames(@TempDir Path dir) throws Exception {
    MockProject project = new MockProject();
    MockPsiFile file = phpFile(project, dir);
    // In unit-test mode the annotator reads the tool's output from the .txt file beside the one checked.
    Files.writeString(dir.resolve("a.txt"), "<?xml version=\"1.0\"?>\n<report>\n" +
                                            "  <file name=\"a.php\">\n" +
                                            "    <error line=\"2\" column=\"0\" severity=\"warning\" message=\"$a is unused\"/>\n" +
                                            "    <error line=\"3\" column=\"0\" severity=\"error\" message=\"$b is unused\"/>\n" +
                                            "  </file>\n</report>\n");
    XmlToolAnnotator annotator = new XmlToolAnnotator();
    // doAnnotate obtains the report for the file and returns the processor holding it, so apply
    // has to come after it, because apply only converts that processor's messages into
    // annotations.
    QualityToolMessageProcessor messages =
      annotator.doAnnotate(new QualityToolAnnotatorInfo<>(file, new XmlToolInspection(), project, new XmlToolConfiguration(), true));

    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    annotator.apply(file, messages, holder);
    assertEquals("[WARNING 6..13: xmltool: $a is unused, ERROR 14..21: xmltool: $b is unused]", holder.toString());
  }

  @Test
  void aBatchRunReportsEachProblemOfTheFileFromItsColumn(@TempDir Path dir) throws Exception {
    MockProject project = new MockProject();
    MockPsiFile file = phpFile(project, dir);
    // Built with null info, as this batch path needs only the problems the processor collects.
    XmlToolMessageProcessor report = new XmlToolMessageProcessor(null);
    // The report arrives split across lines the way a tool prints it; the first file is named by
    // its absolute path and the last by the bare name "b.php".
    for (String line : List.of("<report><file name=\"" + dir.resolve("a.php") + "\">",
                               "<error line=\"2\" column=\"1\" severity=\"warning\" message=\"spacing\"/>",
                               "<error line=\"1\" column=\"4\" severity=\"error\" message=\"open tag\"/></file>",
                               "<file name=\"b.php\"><error line=\"1\" column=\"0\" severity=\"error\" message=\"other file\"/></file></report>")) {
      // Each line is given with its newline restored, and done() follows the last one so parsing
      // is finished before getProblems is read.
      report.parseLine(line + "\n");
    }
    report.done();

    XmlToolGlobalInspection inspection = new XmlToolGlobalInspection();
    // The problems go under PROBLEMS, the key XmlToolGlobalInspection.getKey returns, and the
    // processor goes under the inspection's own ANNOTATOR_INFO key; both are set before checkFile
    // reads them.
    project.putUserData(XmlToolGlobalInspection.PROBLEMS, report.getProblems());
    project.putUserData(inspection.ANNOTATOR_INFO, report);
    ProblemsHolder holder = new ProblemsHolder(file, false);
    // The context's single method just returns the project.
    GlobalInspectionContext context = () -> project;
    inspection.checkFile(file, InspectionManager.getInstance(project), holder, context, null);

    // From the column to the end of the line; on the first line, the whole line. The other file's problem is not this file's.
    assertEquals(List.of("7..13 xmltool: spacing", "0..5 xmltool: open tag"),
                 holder.getResults().stream().map(QualityToolXmlOutputTest::describe).toList());
  }

  /**
   * Formats a problem as its range inside the element plus its description, e.g. "7..13 xmltool:
   * spacing".
   */
  private static String describe(ProblemDescriptor problem) {
    return problem.getTextRangeInElement().getStartOffset() + ".." + problem.getTextRangeInElement().getEndOffset() + " " +
           problem.getDescriptionTemplate();
  }

  /** A hand-built PHP file of the text above, on disk at dir/a.php. */
  private static MockPsiFile phpFile(MockProject project, Path dir) throws Exception {
    // Writes CODE to dir/a.php and looks it up through the local file system, so the file has a
    // real path for the report to name.
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(Files.writeString(dir.resolve("a.php"), CODE).toString());
    // getVirtualFile is overridden so that anything asking this PSI file for its virtual file gets
    // the one on disk.
    MockPsiFile file = new MockPsiFile("a.php", PhpLanguage.INSTANCE, project) {
      @Override
      public VirtualFile getVirtualFile() {
        return virtualFile;
      }
    };
    // One leaf carries the whole text, so offsets in the PSI file equal offsets in CODE.
    file.addChildren(new LeafPsiElement(new IElementType("CODE", PhpLanguage.INSTANCE), CODE));
    return file;
  }

  /**
   * Supplies the tool name "xmltool" for the annotator's inspection.
   */
  static final class XmlToolInspection extends QualityToolValidationInspection {
    @Override
    public String getToolName() {
      return "xmltool";
    }
  }

  /**
   * Fixed settings: the tool path, an empty interpreter id and a timeout of 5000.
   */
  static final class XmlToolConfiguration implements QualityToolConfiguration {
    @Override
    public String getToolPath() {
      return "xmltool";
    }

    @Override
    public String getInterpreterId() {
      return "";
    }

    @Override
    public int getTimeout() {
      return 5000;
    }
  }

  /**
   * INSTANCE is the single type object that both the processor and the annotator return from
   * getQualityToolType.
   */
  static final class XmlToolType extends QualityToolType<XmlToolConfiguration> {
    static final XmlToolType INSTANCE = new XmlToolType();

    @Override
    public String getDisplayName() {
      return "XmlTool";
    }

    @Override
    public String getInspectionId() {
      return "XmlToolValidation";
    }

    @Override
    public QualityToolProjectConfiguration<XmlToolConfiguration> getProjectConfiguration(com.intellij.openapi.project.Project project) {
      // Every call returns a new configuration rather than a stored one.
      return new QualityToolProjectConfiguration<>() {
        @Override
        protected XmlToolConfiguration getSelectedConfiguration(com.intellij.openapi.project.Project project) {
          return new XmlToolConfiguration();
        }
      };
    }

    @Override
    public QualityToolBlackList getQualityToolBlackList(com.intellij.openapi.project.Project project) {
      // A new black list on each call.
      return new QualityToolBlackList();
    }
  }

  /** A report of {@code <file name=…>} elements holding {@code <error line= column= severity= message=/>}. */
  static final class XmlToolMessageProcessor extends QualityToolXmlMessageProcessor {
    /**
     * info may be null, as in the batch test.
     */
    XmlToolMessageProcessor(QualityToolAnnotatorInfo info) {
      super(info);
    }

    @Override
    protected XMLMessageHandler getXmlMessageHandler() {
      return new XMLMessageHandler() {
        // The name of the file element currently open; each error element inside it is attributed
        // to that name.
        private String myFile;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
          if (qName.equals("file")) myFile = attributes.getValue("name");
          if (qName.equals("error")) {
            // Any severity other than "error", including an absent attribute, becomes WARNING; an
            // absent or non-numeric line or column makes Integer.parseInt throw
            // NumberFormatException.
            addProblem("error".equals(attributes.getValue("severity")) ? QualityToolMessage.Severity.ERROR : QualityToolMessage.Severity.WARNING,
                       Integer.parseInt(attributes.getValue("line")), Integer.parseInt(attributes.getValue("column")),
                       attributes.getValue("message"), myFile);
          }
        }
      };
    }

    @Override
    public QualityToolType getQualityToolType() {
      return XmlToolType.INSTANCE;
    }

    @Override
    public String getMessagePrefix() {
      // Prefix placed before every message, seen as "xmltool: " in the expected results.
      return "xmltool";
    }
  }

  static final class XmlToolAnnotator extends QualityToolAnnotator<XmlToolInspection> {
    @Override
    protected QualityToolType getQualityToolType() {
      return XmlToolType.INSTANCE;
    }

    @Override
    protected List<String> getOptions(String filePath, XmlToolInspection inspection, com.intellij.openapi.project.Project project) {
      // The only option handed to the tool is the path of the file being checked.
      return List.of(filePath);
    }

    @Override
    protected QualityToolMessageProcessor createMessageProcessor(QualityToolAnnotatorInfo collectedInfo) {
      // Each processor carries the collected info of the run that created it.
      return new XmlToolMessageProcessor(collectedInfo);
    }
  }

  static final class XmlToolGlobalInspection extends QualityToolValidationGlobalInspection {
    /**
     * Key under which the batch test stores the parsed problems; getKey returns it so the
     * inspection reads that same slot.
     */
    static final Key<List<QualityToolXmlMessageProcessor.ProblemDescription>> PROBLEMS = Key.create("xmltool problems");

    @Override
    protected Key<List<QualityToolXmlMessageProcessor.ProblemDescription>> getKey() {
      return PROBLEMS;
    }

    @Override
    protected QualityToolAnnotator getAnnotator() {
      // A new annotator on every call.
      return new XmlToolAnnotator();
    }
  }
}
