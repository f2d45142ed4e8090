package com.jetbrains.php.tools.quality;

import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a quality tool's XML report. The lines are kept until the output ends; then the report is parsed with the tool's
 * handler, which turns its elements into problems. Each problem becomes a message about the file checked.
 */
public abstract class QualityToolXmlMessageProcessor extends QualityToolMessageProcessor {
  /**
   * The whole output, with its line breaks, since parseLine gets each line with its own.
   */
  private final StringBuilder myOutput = new StringBuilder();
  /**
   * Every problem of the report, including those that get no message for lack of a file.
   */
  private final List<ProblemDescription> myProblems = new ArrayList<>();

  protected QualityToolXmlMessageProcessor(QualityToolAnnotatorInfo annotatorInfo) {
    super(annotatorInfo);
  }

  /** A new handler for the tool's report format. */
  protected abstract XMLMessageHandler getXmlMessageHandler();

  @Override
  public void parseLine(String line) {
    // Nothing is parsed per line; a report split over many lines is only read as a whole.
    myOutput.append(line);
  }

  @Override
  public void done() {
    // Anything the tool prints before the report (warnings of the interpreter) is not XML.
    int start = myOutput.indexOf("<");
    // No "<" means no report: no messages and no error.
    if (start < 0) return;
    // A new handler per report, so problems from earlier runs are not carried over.
    XMLMessageHandler handler = getXmlMessageHandler();
    try {
      // Parsing starts at the first "<", so output of "Notice\n<?xml ..." is read from "<?xml".
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(myOutput.substring(start))), handler);
    }
    catch (ParserConfigurationException | SAXException | IOException e) {
      // An unreadable report becomes the internal error; it adds no problems and no messages.
      setInternalError(ErrorMessageType.INTERNAL_ERROR, getMessagePrefix() + ": " + e.getMessage());
      return;
    }
    // Without a file, as in a run over the project, the problems are only collected.
    PsiFile file = getAnnotatorInfo() == null ? null : getAnnotatorInfo().getPsiFile();
    for (ProblemDescription problem : handler.getProblems()) {
      myProblems.add(problem);
      if (file != null) {
        // Each message is placed by line only; the column is not used. Substitutions put the
        // checked file's own name in place of the temporary name.
        addMessage(new QualityToolMessage(file, problem.getLineNumber(), problem.getSeverity(), substitute(problem.getMessage())));
      }
    }
  }

  /** The problems of the report, for every file it names. */
  public List<ProblemDescription> getProblems() {
    return myProblems;
  }

  /** Collects the problems of one report as its elements are read. */
  public abstract static class XMLMessageHandler extends DefaultHandler {
    private final List<ProblemDescription> myProblems = new ArrayList<>();

    /**
     * The file is the one the report names, which may not be the file checked.
     */
    protected void addProblem(QualityToolMessage.Severity severity, int lineNumber, int column, String message, String file) {
      myProblems.add(new ProblemDescription(severity, lineNumber, column, message, file));
    }

    public List<ProblemDescription> getProblems() {
      return myProblems;
    }
  }

  /** A problem of a report: where (file, line from 1, column from 0), how bad, and what. */
  public static final class ProblemDescription {
    private final QualityToolMessage.Severity mySeverity;
    private final int myLineNumber;
    private final int myColumn;
    private final String myMessage;
    private final String myFile;

    public ProblemDescription(QualityToolMessage.Severity severity, int lineNumber, int column, String message, String file) {
      mySeverity = severity;
      myLineNumber = lineNumber;
      myColumn = column;
      myMessage = message;
      myFile = file;
    }

    public QualityToolMessage.Severity getSeverity() {
      return mySeverity;
    }

    public int getLineNumber() {
      return myLineNumber;
    }

    public int getColumn() {
      return myColumn;
    }

    public String getMessage() {
      return myMessage;
    }

    public String getFile() {
      return myFile;
    }
  }
}
