/*
 * Holds the database console and editor options as an application service, mostly as public fields
 * read and written directly, and lets listeners hear of changes through a message bus topic.
 */
package com.intellij.database.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The database plug-in's application-wide console and editor options. */
public class DatabaseSettings {
  /**
   * Listeners subscribe on the application message bus; fireSettingsChanged publishes on it.
   */
  public static final Topic<Listener> TOPIC = Topic.create("DatabaseSettings", Listener.class);

  public enum SplitScriptMode {COMBINED, ON_STATEMENTS, BY_SEPARATOR}

  public enum ContextTemplateTarget {OPEN_IN_NEW_CONSOLE, APPEND_TO_EXISTING_CONSOLE}

  /** How one run action picks what to execute; each choice is a 1-based index into the settings page's list. */
  public static class ExecOption {
    public boolean newTab;
    /**
     * Defaults to 1, the first entry of the page's list.
     */
    public int execInside = 1;
    public int execOutside = 1;
    public int execSelection = 1;

    /**
     * Copies all four fields, so afterwards the two options are equal.
     */
    public void copyFrom(ExecOption other) {
      newTab = other.newTab;
      execInside = other.execInside;
      execOutside = other.execOutside;
      execSelection = other.execSelection;
    }

    @Override
    public boolean equals(Object o) {
      // Also false for null; compares the same four fields hashCode hashes, keeping the two
      // consistent.
      if (!(o instanceof ExecOption)) return false;
      ExecOption other = (ExecOption)o;
      return newTab == other.newTab && execInside == other.execInside && execOutside == other.execOutside &&
             execSelection == other.execSelection;
    }

    @Override
    public int hashCode() {
      return Objects.hash(newTab, execInside, execOutside, execSelection);
    }
  }

  public interface Listener {
    void settingsChanged();
  }

  /** One option per run action: "Console.Jdbc.Execute", then "Console.Jdbc.Execute.2". */
  public final List<ExecOption> execOptions = new ArrayList<>(List.of(new ExecOption(), new ExecOption()));
  private boolean myShowErrorInEditor = true;
  public boolean alwaysReviewParameters;
  public boolean warnAboutUnsafeQuery = true;
  public boolean trackNamespaces = true;
  public boolean skipRefactoringPreview;
  public boolean loadSlowDocumentation = true;
  public int previewRows = 10;
  public boolean ddlConfirmLoss = true;
  public boolean alwaysShowConsoleToolbar;
  public boolean alwaysQualifyNames;
  public boolean shortenTabNames;
  public boolean resultsTitlePrefixEnabled;
  /**
   * Null until a prefix is set.
   */
  public String resultsTitlePrefix;
  public boolean notebookMode;
  public boolean showOutputInTab;
  public SplitScriptMode splitScriptMode = SplitScriptMode.COMBINED;
  public ContextTemplateTarget contextTemplateTarget = ContextTemplateTarget.OPEN_IN_NEW_CONSOLE;

  /**
   * Returns the one instance registered as an application service.
   */
  public static DatabaseSettings getSettings() {
    return ApplicationManager.getApplication().getService(DatabaseSettings.class);
  }

  /** Tells the TOPIC listeners that the settings were changed. */
  public static void fireSettingsChanged() {
    // syncPublisher calls every subscribed listener on the calling thread before returning.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).settingsChanged();
  }

  public boolean isShowErrorInEditor() {
    return myShowErrorInEditor;
  }

  public void setShowErrorInEditor(boolean showErrorInEditor) {
    myShowErrorInEditor = showErrorInEditor;
  }
}
