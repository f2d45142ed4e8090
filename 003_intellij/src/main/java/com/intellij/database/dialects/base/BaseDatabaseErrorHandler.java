/*
 * Turns database, driver and driver-process failures into user-facing error text and, when a
 * consumer is given, offers Fix actions alongside it. getErrorMessage chooses one branch by the
 * root cause's type or message text and appends to a StringBuilder. For SQLException chains it
 * recurses through getNextException, feeding every link into the same fixes consumer. Helper
 * methods build fixes that open driver or data source settings, add or remove the
 * java.net.preferIPv4Stack VM option, or download driver files. Static helpers indent multi-line
 * messages and map an error position (line, column or a nearby token) back to an offset in the
 * query text.
 */
package com.intellij.database.dialects.base;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcEngine;
import com.intellij.database.console.SuppressUserStackTrace;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseArtifactList;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.validation.DatabaseDriverValidator;
import com.intellij.database.dataSource.validation.NamedProgressive;
import com.intellij.database.dialects.DatabaseErrorHandler;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.database.view.ui.DatabaseDriverConfigurable;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.io.EOFException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseDatabaseErrorHandler implements DatabaseErrorHandler {
  /**
   * Built from getClass() rather than a static constant, so each dialect subclass logs under its
   * own concrete class.
   */
  protected final Logger LOG = Logger.getInstance(getClass());

  @Override
  public @NotNull String getErrorMessage(@Nullable LocalDataSource dataSource, final @NotNull Throwable original,
                                         @NotNull Throwable cause, @Nullable Consumer<? super Fix> fixes) {
    // A KnownException already carries its final message and fixes, so they are passed through and
    // no classification is done.
    if (original instanceof KnownException) {
      if (fixes != null) {
        for (Fix fix : ((KnownException)original).fixes) {
          fixes.consume(fix);
        }
      }
      return original.getMessage();
    }
    StringBuilder sb = new StringBuilder();
    String causeMsg = JdbcUtil.getMessage(cause);
    String origMsg = JdbcUtil.getMessage(original);
    // The original's text is added first only when it is a distinct SQLException whose message
    // differs from the root cause's, so a wrapper that repeats its cause is not shown twice.
    if (original != cause && original instanceof SQLException && !origMsg.equals(causeMsg)) {
      appendGenericMessage(original, sb);
    }
    if (cause instanceof UnsupportedOperationException) {
      sb.append(causeMsg);
    }
    else if (cause instanceof SQLException) {
      // The cause text is skipped when it already occurs in the builder, for example inside the
      // original's message appended just above.
      if (StringUtil.indexOf(sb, causeMsg) == -1) {
        sb.append(JdbcUtil.getMessagePrefix(cause)).append(causeMsg);
      }
      // Each chained exception is handled by a recursive call with its own root cause, sharing the
      // fixes consumer, so fixes from every link are collected; the identity check stops only a
      // direct self-reference.
      SQLException next = ObjectUtils.doIfCast(cause, SQLException.class, c -> c.getNextException());
      if (next != null && next != cause) {
        sb.append("\n").append(getErrorMessage(dataSource, next, ExceptionUtil.getRootCause(next), fixes));
      }
    }
    else if (cause instanceof ClassNotFoundException) {
      handleClassNotFound(sb, dataSource, cause.getMessage(), fixes);
    }
    else if (cause instanceof ExecutionException) {
      DatabaseDriver driver = dataSource == null ? null : dataSource.getDatabaseDriver();
      if (causeMsg.contains("java.lang.ClassNotFoundException")) {
        // The capture group takes a dotted class name, so "java.lang.ClassNotFoundException:
        // org.x.Driver" yields "org.x.Driver"; with no match null is passed and
        // handleClassNotFound prints it as an empty string.
        Matcher matcher = Pattern.compile("java\\.lang\\.ClassNotFoundException:\\s+((?:\\w+\\.)*\\w+)").matcher(causeMsg);
        handleClassNotFound(sb, dataSource, matcher.find() ? matcher.group(1) : null, fixes);
      }
      else if (causeMsg.contains("java.lang.InstantiationException")) {
        Matcher matcher = Pattern.compile("java\\.lang\\.InstantiationException:\\s+((?:\\w+\\.)*\\w+)").matcher(causeMsg);
        sb.append(DatabaseBundle.message("message.driver.class.not.instantiable", matcher.find() ? matcher.group(1) : ""));
        addChangeClassFix(driver, fixes);
      }
      else if (causeMsg.contains("java.lang.UnsupportedClassVersionError")) {
        // Class names in this error use slashes, so a capture of "org/x/Driver" is shown as
        // "org.x.Driver".
        Matcher matcher = Pattern.compile("java.lang.UnsupportedClassVersionError:\\s+((?:\\w+/)*\\w+)").matcher(causeMsg);
        sb.append(DatabaseBundle.message("message.driver.class.wrong.version", matcher.find() ? matcher.group(1).replace('/', '.') : ""));
        addEditDriverFix(driver, fixes);
      }
      else {
        sb.append(causeMsg);
        // Unrecognised process failures are logged so their stack trace is kept.
        LOG.warn(cause);
      }
    }
    else if (cause instanceof RemoteException) {
      sb.append(cause.toString());
    }
    else if (causeMsg.contains("Protocol family unavailable")) {
      sb.append(causeMsg);
      if (dataSource != null && fixes != null) {
        addPreferIPv4Fix(dataSource, fixes);
      }
    }
    else if (cause instanceof EOFException && original instanceof RemoteException) {
      sb.append(dataSource).append(": process exited");
    }
    else if (cause instanceof IOException) {
      sb.append(cause.toString());
    }
    else if (cause instanceof SuppressUserStackTrace) {
      sb.append(causeMsg);
    }
    else if (cause instanceof JdbcEngine.UnsafeUpdateRolledBackException) {
      sb.append(cause.getMessage());
    }
    else if (cause instanceof OutOfMemoryError) {
      sb.append(DatabaseBundle.message("error.message.remote.oomerror", dataSource == null ? null : dataSource.getName()));
    }
    else if (original instanceof NoClassDefFoundError) {
      sb.append(DatabaseBundle.message("missing.driver.class", original.getMessage()));
      LOG.warn(cause);
    }
    else {
      sb.append(causeMsg);
      // The fallback logs the original so that unexpected failures keep their full stack trace.
      LOG.warn(original);
    }
    return sb.toString();
  }

  /**
   * Adds the preferIPv4Stack fixes for one data source; removeOrRemoveForced returns true to mean
   * stop. Any value already set on the data source, then on the driver, ends the search, and a
   * remove fix is offered only when that value is "true". If neither sets it and the IDE itself
   * runs with the property true, a set-to-false fix is added for the data source and, when a
   * driver exists, another for the driver.
   */
  private static void addPreferIPv4Fix(@NotNull LocalDataSource dataSource, @Nullable Consumer<? super Fix> fixes) {
    if (removeOrRemoveForced(dataSource, fixes, false)) return;
    DatabaseDriver driver = dataSource.getDatabaseDriver();
    if (driver != null && removeOrRemoveForced(driver, fixes, false)) return;
    // Boolean.valueOf returns the cached Boolean.TRUE instance, so the identity comparison works
    // here.
    boolean idePreferIPv4 = Boolean.TRUE == Boolean.valueOf(System.getProperty("java.net.preferIPv4Stack", "false"));
    if (idePreferIPv4) {
      if (!removeOrRemoveForced(dataSource, fixes, true)) return;
      if (driver != null) {
        if (!removeOrRemoveForced(driver, fixes, true)) return;
      }
    }
  }

  /**
   * Reads the property from the VM options of a driver or a data source. With set false: absent
   * gives false, "true" adds a remove fix and gives true, any other value gives true with no fix.
   * With set true: "false" gives false, anything else adds a set-to-false fix and gives true.
   */
  private static boolean removeOrRemoveForced(@NotNull Object driverOrDataSource, @Nullable Consumer<? super Fix> fixes, boolean set) {
    LocalDataSource ds = ObjectUtils.tryCast(driverOrDataSource, LocalDataSource.class);
    DatabaseDriver dr = ObjectUtils.tryCast(driverOrDataSource, DatabaseDriver.class);
    // The argument must be one of the two types; otherwise the dereference below fails.
    assert ds != null || dr != null;
    String forcedVal = getIPv4Value(dr == null ? ds.getVmOptions() : dr.getVmOptions());
    if (set) {
      if ("false".equals(forcedVal)) return false;
    }
    else {
      if (forcedVal == null) return false;
      if (!"true".equals(forcedVal)) return true;
    }
    String text;
    if (set)  {
      // The choice argument picks the wording: 0 for driver settings, 1 for data source settings.
      text = DatabaseBundle.message("set.d.0.false.in.1.choice.0.driver.1.data.source.settings", "java.net.preferIPv4Stack", ds == null ? 0 : 1);
    } else {
      text = DatabaseBundle.message("remove.d.0.from.1.choice.0.driver.1.data.source.settings", "java.net.preferIPv4Stack", ds == null ? 0 : 1);
    }
    // A null value means remove the property, while false means write it as false.
    setOptionFix(text, driverOrDataSource, fixes, set ? false : null);
    return true;
  }

  /**
   * Dispatches on the runtime type; anything that is not a LocalDataSource is cast to
   * DatabaseDriver.
   */
  private static void setOptionFix(@Nls @NotNull String text, @NotNull Object driverOrDataSource, @Nullable Consumer<? super Fix> fixes,
                                   @Nullable Boolean val) {
    if (driverOrDataSource instanceof LocalDataSource) {
      setOptionFix(text, (LocalDataSource)driverOrDataSource, fixes, val);
    }
    else {
      setOptionFix(text, (DatabaseDriver)driverOrDataSource, fixes, val);
    }
  }

  private static void setOptionFix(@Nls @NotNull String text, @NotNull DatabaseDriver driver, @Nullable Consumer<? super Fix> fixes,
                                   @Nullable Boolean val) {
    // The fix opens the driver settings, rewrites the driver's VM options through
    // DataSourceUiUtil.modify on that configurable, then moves focus to the VM options field.
    addSettingsFix(fixes, text, driver, c -> {
      DataSourceUiUtil.modify(d -> {
        DatabaseDriverImpl dr = (DatabaseDriverImpl)d;
        dr.setVmOptions(setOption(dr.getVmOptions(), val));
      }, c);
      BaseDatabaseErrorHandler.focusVmOptions(c);
    });
  }

  private static void setOptionFix(@Nls @NotNull String text, @NotNull LocalDataSource dataSource, @Nullable Consumer<? super Fix> fixes,
                                   @Nullable Boolean val) {
    // Same as the driver variant, but for data source settings.
    addSettingsFix(fixes, text, dataSource, c -> {
      DataSourceUiUtil.modify(c, d -> {
        LocalDataSource ds = (LocalDataSource)d;
        ds.setVmOptions(setOption(ds.getVmOptions(), val));
      });
      BaseDatabaseErrorHandler.focusVmOptions(c);
    });
  }

  /**
   * Reads the VM options text held by the open configurable and switches it to its advanced panel;
   * any other configurable type is ignored. Because the fixes call this after modifying the
   * options, the text read is the updated value.
   */
  protected static void focusVmOptions(AbstractDatabaseConfigurable<?> c) {
    String ex;
    JComponent panel;
    if (c instanceof DataSourceConfigurable) {
      DataSourceConfigurable dsc = (DataSourceConfigurable)c;
      ex = dsc.getTempDataSource().getVmOptions();
      panel = dsc.selectAdvancedPanel();
    }
    else if (c instanceof DatabaseDriverConfigurable) {
      DatabaseDriverConfigurable drc = (DatabaseDriverConfigurable)c;
      ex = drc.getTempDriver().getVmOptions();
      panel = drc.selectAdvancedPanel();
    }
    else {
      return;
    }
    // The target editor is the one whose text equals the current VM options, since the panel may
    // hold several command-line editors.
    Condition<RawCommandLineEditor> filter = given -> given.getText().equals(ex);
    Project project = c.getProject();
    findComponent(project, panel, RawCommandLineEditor.class, filter, given -> {
      if (given != null) {
        IdeFocusManager.getInstance(project).requestFocus(given.getTextField(), true);
      }
    });
  }

  private static <T extends Component> void findComponent(final Project project,
                                                          final JComponent panel,
                                                          final Class<T> clazz,
                                                          final Condition<? super T> filter,
                                                          final Consumer<? super T> consumer) {
    // Traversal waits until focus settles, so it runs after pending focus changes from the panel
    // switch.
    IdeFocusManager.getInstance(project).doWhenFocusSettlesDown(() -> {
      JBIterable<T> editors = UIUtil.uiTraverser(panel).filter(clazz).collect();
      // Matching editors come first and all editors are appended as a fallback, so first() gives a
      // match if any, otherwise the first editor of the type, or null when there is none.
      consumer.consume(editors.filter(filter).append(editors).first());
    });
  }

  /**
   * Parses the option string into a ParametersList. With null, replaceOrAppend is called with an
   * empty replacement; otherwise addProperty writes the property with the value's text, e.g. false
   * becomes -Djava.net.preferIPv4Stack=false.
   */
  private static @NotNull String setOption(String options, @Nullable Boolean val) {
    ParametersList list = new ParametersList();
    list.addParametersString(options);
    if (val == null) {
      list.replaceOrAppend("-Djava.net.preferIPv4Stack", "");
    }
    else {
      list.addProperty("java.net.preferIPv4Stack", val.toString());
    }
    return list.getParametersString();
  }

  /**
   * Returns the property value from an option string, or null when the property is absent.
   */
  private static @Nullable String getIPv4Value(String options) {
    ParametersList dsParams = new ParametersList();
    dsParams.addParametersString(options);
    return dsParams.getPropertyValue("java.net.preferIPv4Stack");
  }

  protected void addEditDriverFix(DatabaseDriver driver, @Nullable Consumer<? super Fix> fixes) {
    // The consumer does nothing, so the fix only opens the driver settings.
    addSettingsFix(fixes, DatabaseBundle.message("DatabaseErrorHandler.edit.driver"), driver, c -> {
    });
  }

  /**
   * Appends the class-not-found text and offers one kind of fix. With a driver but no driver
   * files: no artifacts gives an edit-driver fix, otherwise a download fix whose label depends on
   * whether the files are up to date. In every other case, including no driver, it falls through
   * to the change-class fix, which adds nothing when the driver is null.
   */
  protected void handleClassNotFound(final StringBuilder sb,
                                     @Nullable final LocalDataSource dataSource,
                                     @Nullable String message,
                                     @Nullable Consumer<? super Fix> fixes) {
    sb.append(DatabaseBundle.message("message.driver.class.not.found.text", StringUtil.notNullize(message)));
    DatabaseDriver driver = dataSource == null ? null : dataSource.getDatabaseDriver();
    if (driver != null && !DbImplUtil.hasDriverFiles(dataSource)) {
      if (driver.getArtifacts().isEmpty()) {
        sb.append(" ").append(DatabaseBundle.message("DataSourceConfigurable.no.driver.files"));
        addEditDriverFix(driver, fixes);
        return;
      }
      boolean downloaded = DatabaseDriverValidator.isDriverFilesUpToDate(driver, driver.getArtifacts());
      sb.append(" ").append(DatabaseBundle.message(downloaded? "DataSourceConfigurable.drivers.not.configured" : "DataSourceConfigurable.drivers.not.downloaded"));
      if (fixes != null) {
        fixes.consume(new Fix() {
          @Override
          public String getName() {
            return DatabaseBundle.message(downloaded? "DataSourceConfigurable.switch.to.latest":"DataSourceConfigurable.download.driver");
          }

          @Override
          public void apply(@Nullable DatabaseConfigEditor editor) {
            final NamedProgressive task = DatabaseDriverValidator.createDownloaderTask(dataSource, editor);
            // No project is tied to this fix, so one is guessed; the modal task can be cancelled
            // and runs the same downloader in both label cases.
            new Task.Modal(ProjectUtil.guessCurrentProject(null), task.getName(), true) {
              @Override
              public void run(@NotNull ProgressIndicator indicator) {
                task.run(indicator);
              }
            }.queue();
          }
        });
      }
      return;
    }
    addChangeClassFix(driver, fixes);
  }

  protected void addChangeClassFix(DatabaseDriver driver, @Nullable Consumer<? super Fix> fixes) {
    // Opens the driver settings and focuses its driver class selector.
    addSettingsFix(
      fixes, DatabaseBundle.message("DatabaseErrorHandler.change.driver.class"), driver,
      c -> ((DatabaseDriverConfigurable)c).focusDriverClassSelector()
    );
  }

  /**
   * null means no opinion on whether a password should be requested; subclasses override these
   * three hooks for dialect-specific SQL errors.
   */
  @Override
  public @Nullable Boolean mayRequestPassword(@NotNull SQLException e) {
    return null;
  }

  @Override
  public boolean isPasswordExpired(@NotNull SQLException e) {
    return false;
  }

  @Override
  public boolean isConnectionUnusable(@NotNull SQLException e) {
    return false;
  }

  /**
   * Nothing is appended when the message already occurs in the builder. A multi-line message puts
   * the trimmed prefix on its own line and indents the message with tabs: "a\nb" becomes prefix,
   * "\n\t", "a\n\tb", "\n". A single-line message is prefix, message and a newline.
   */
  protected static void appendGenericMessage(@NotNull Throwable e, @NotNull StringBuilder sb) {
    String message = JdbcUtil.getMessage(e);
    if (StringUtil.indexOf(sb, message) == -1) {
      if (message.contains("\n")) {
        String m = LINE_BREAK_PATTERN.matcher(message).replaceAll(r -> r.group(0) + "\t");
        sb.append(JdbcUtil.getMessagePrefix(e).trim());
        sb.append("\n\t");
        sb.append(m);
        sb.append("\n");
      }
      else {
        sb.append(JdbcUtil.getMessagePrefix(e)).append(message).append("\n");
      }
    }
  }

  /**
   * Runs appendGenericMessage against a fresh builder and returns its result.
   */
  protected static @NotNull String getGenericMessage(@NotNull Throwable t) {
    StringBuilder sb = new StringBuilder();
    appendGenericMessage(t, sb);
    return sb.toString();
  }

  /**
   * Compiles the pattern on each call. A group index of 0 or less means that piece is absent from
   * the pattern. Returns -1 when the message does not match.
   */
  protected static int getOffsetFromMessageImpl(@NotNull @RegExp String pattern, int groupNear, int groupLine, int groupColumn,
                                                @NotNull String message, @NotNull String queryText, @Nullable StringFinder finder) {
    Matcher matcher = Pattern.compile(pattern).matcher(message);
    if (matcher.find()) {
      return getOffsetFromMessageImpl(
        queryText,
        groupNear > 0 ? matcher.group(groupNear) : null,
        groupLine > 0 ? matcher.group(groupLine) : null,
        groupColumn > 0 ? matcher.group(groupColumn) : null,
        finder
      );
    }
    return -1;
  }

  protected static int getOffsetFromMessageImpl(@NotNull String queryText,
                                                @Nullable String near, @Nullable String strLine, @Nullable String strColumn,
                                                @Nullable StringFinder finder) {
    // Text that does not parse as a number becomes -1, the same as a missing value.
    int line = strLine == null ? -1 : StringUtil.parseInt(strLine, -1);
    int column = strColumn == null ? -1 : StringUtil.parseInt(strColumn, -1);
    int offset = strLine == null || line == -1
                 ? (column < 0 ? -1 : column - 1)
                 : StringUtil.lineColToOffset(queryText, line - 1, column < 0 ? 0 : column - 1);
    // Only a full line and column pair is trusted as-is; otherwise the near text, if any, refines
    // the estimate starting from it.
    if (line > -1 && column > -1) return offset;
    if (near != null && finder != null) {
      int refined = finder.find(queryText, near, offset);
      // If the finder cannot locate the near text, the rough offset is kept.
      return refined == -1 ? offset : refined;
    }
    return offset;
  }

  /**
   * Builds a finder that lexes the query with the language's parser definition, which is looked up
   * on every call, and returns the start of the first token at or after fromIndex that matches. If
   * there is no parser or no token matches, it falls back to a case-insensitive substring search.
   */
  protected static StringFinder byTokenFinder(@NotNull final Language language, @NotNull final Project project, final int cropping) {
    return (context, result, fromIndex) -> {
      ParserDefinition parser = LanguageParserDefinitions.INSTANCE.findSingle(language);
      if (parser == null) return StringUtil.indexOfIgnoreCase(context, result, fromIndex);
      Lexer lexer = parser.createLexer(project);
      lexer.start(context);
      // When the searched text is longer than cropping, a token only has to start with it,
      // ignoring case; otherwise the whole token must equal it, ignoring case. With cropping 10,
      // "abc" needs an exact token while a 12-character string uses the prefix test.
      boolean croppedMode = result.length() > cropping;
      while (lexer.getTokenType() != null) {
        if (lexer.getTokenStart() >= fromIndex) {
          boolean matched = croppedMode
                            ? StringUtil.startsWithIgnoreCase(lexer.getTokenText(), result)
                            : lexer.getTokenText().equalsIgnoreCase(result);
          if (matched) return lexer.getTokenStart();
        }
        lexer.advance();
      }
      return StringUtil.indexOfIgnoreCase(context, result, fromIndex);
    };
  }

  /**
   * Adds a fix opening data source settings only when both a consumer and a data source exist;
   * otherwise it does nothing.
   */
  public static void addSettingsFix(@Nullable Consumer<? super Fix> fixes,
                                    @Nls @NotNull String name,
                                    @Nullable LocalDataSource ds,
                                    @NotNull Consumer<? super DataSourceConfigurable> consumer) {
    if (fixes != null && ds != null) {
      fixes.consume(DataSourceUiUtil.settingsFix(name, ds, consumer));
    }
  }

  /**
   * Driver counterpart of the method above, with the same null rule.
   */
  public static void addSettingsFix(@Nullable Consumer<? super Fix> fixes,
                                    @Nls @NotNull String name,
                                    @Nullable DatabaseDriver dr,
                                    @NotNull Consumer<? super DatabaseDriverConfigurable> consumer) {
    if (fixes != null && dr != null) {
      fixes.consume(DataSourceUiUtil.settingsFix(name, dr, consumer));
    }
  }

  /**
   * The artifact supplier is read only when the fix is applied. A null version leaves the driver
   * unchanged; otherwise an artifact reference on the "stable" channel is added to the driver and
   * the files are downloaded.
   */
  public static @NotNull Fix createSetUpArtifactFix(DatabaseDriver driver,
                                                    boolean navigate,
                                                    Supplier<DatabaseArtifactList.@Nullable ArtifactVersion> artifact) {
    return DataSourceUiUtil.settingsFix(
      DatabaseBundle.message("set.up.required.libraries"), driver, navigate, given -> {
        DatabaseDriverConfigurable configurable = (DatabaseDriverConfigurable)given;
        DatabaseArtifactList.ArtifactVersion version = artifact.get();
        if (version == null) return;
        DataSourceUiUtil.modify(d -> {
          DatabaseDriverImpl impl = (DatabaseDriverImpl)d;
          impl.getArtifacts().add(DatabaseDriverImpl.createArtifactRef(version.artifact.id, version.version, "stable"));
        }, configurable);
        BaseDatabaseErrorHandler.download(driver, configurable, version);
      }
    );
  }

  /**
   * Runs the download under the calling thread's progress indicator when there is one; otherwise
   * it queues a cancellable modal task in the configurable's project.
   */
  public static void download(final DatabaseDriver driver, DatabaseDriverConfigurable configurable, DatabaseArtifactList.ArtifactVersion version) {
    ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
    NamedProgressive downloader = DatabaseDriverValidator.createDownloadTask(version, driver, configurable.getController());
    if (indicator != null) {
      downloader.run(indicator);
    }
    else {
      new Task.Modal(configurable.getProject(), downloader.getName(), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          downloader.run(indicator);
        }
      }.queue();
    }
  }

  /**
   * Matches whole runs of newlines, so appendGenericMessage adds one tab after each run and blank
   * lines stay as they are.
   */
  private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\n+");

  @FunctionalInterface
  public interface StringFinder {
    int find(@NotNull String queryText, @NotNull String near, int offset);
  }
}
