/*
 * Builds and launches Node.js command lines for the IDE. It creates plain or pty-backed command
 * lines, wraps them in process handlers that pass output through an optional debug messages
 * filter, and rewrites node options so debugging uses either the inspector protocol (--inspect) or
 * the legacy V8 protocol (--debug). The protocol choice is stored as user data on the command line
 * and copied onto the process handler when it is created, so addNodeOptionsForDebugging or
 * useInspectorProtocol must run before createProcessHandler for shouldUseWipConnection to see it.
 * A second user-data flag marks terminal command lines and handlers, and createConsole reads it to
 * choose between a terminal console and a regular one. Other helpers read a debug port from an
 * options string, connect to the debugged VM over IPv4 loopback, and prepend the interpreter
 * directory to PATH.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.ide.IdeBundle;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslCommandLineConfigurator;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.terminal.TerminalExecutionConsole;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.ThrowableConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.util.ProcessOutputCatcher;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.RemoteVmConnection;

public final class NodeCommandLineUtil {
  public static final String INSPECT = "--inspect";
  public static final String INSPECT_BRK = "--inspect-brk";
  /**
   * The "=" forms are matched as prefixes and the bare forms only exactly, so "--inspect=9229"
   * counts as an inspect option while "--inspector" counts as neither kind.
   */
  public static final String INSPECT_EQ = INSPECT + '=';
  public static final String INSPECT_BRK_EQ = INSPECT_BRK + '=';
  public static final String DEBUG = "--debug";
  public static final String DEBUG_BRK = "--debug-brk";
  public static final String DEBUG_EQ = DEBUG + '=';
  public static final String DEBUG_BRK_EQ = DEBUG_BRK + '=';

  public static final String EXPOSE_DEBUG_AS_V8DEBUG = "--expose_debug_as=v8debug";

  /**
   * Holds whether the inspector (WIP) protocol is chosen; it is set on the command line and then
   * copied onto the handler by transferUseInspectorProtocol.
   */
  private static final Key<Boolean> USE_WIP_CONNECTION = Key.create("USE_WIP_CONNECTION");
  /**
   * Set on pty command lines from createCommandLine and on terminal process handlers;
   * isTerminalCommandLine and shouldUseTerminalConsole check it.
   */
  private static final Key<Boolean> USE_TERMINAL_CONSOLE = Key.create("USE_TERMINAL_CONSOLE");
  private static final Pattern DEBUG_PORT_PATTERN = Pattern.compile("(?:" +
                                                                    StringUtil.join(ContainerUtil.newArrayList(
                                                                      INSPECT_EQ,
                                                                      INSPECT_BRK_EQ,
                                                                      DEBUG_EQ,
                                                                      DEBUG_BRK_EQ
                                                                    ), "|") +
                                                                    ")(?:\\S+:)?(\\d+)");
  private static final String PATH = "PATH";

  private NodeCommandLineUtil() {}

  @NotNull
  public static ProcessOutput execute(@NotNull GeneralCommandLine commandLine, long timeout) throws ExecutionException {
    return execute(commandLine, null, timeout);
  }

  @NotNull
  public static ProcessOutput execute(@NotNull GeneralCommandLine commandLine,
                                      @Nullable ProgressIndicator progressIndicator,
                                      long timeout) throws ExecutionException {
    // Output is decoded as UTF-8 whatever charset the caller set before.
    commandLine.setCharset(StandardCharsets.UTF_8);

    KillableColoredProcessHandler processHandler = createKillableColoredProcessHandler(commandLine, false);
    // The whole process tree is destroyed, with a soft termination tried first, so child processes
    // started by node do not outlive a timeout or cancel.
    processHandler.setShouldDestroyProcessRecursively(true);
    processHandler.setShouldKillProcessSoftly(true);
    ProcessOutputCatcher processOutputCatcher = new ProcessOutputCatcher(processHandler);
    // Blocks until the process ends or the timeout passes; the two-argument overload passes a null
    // indicator.
    return processOutputCatcher.run(progressIndicator, timeout);
  }

  @NotNull
  public static KillableColoredProcessHandler createKillableColoredProcessHandler(
    @NotNull GeneralCommandLine commandLine,
    boolean askSoftKillIfWin
  ) throws ExecutionException {
    return createKillableColoredProcessHandler(commandLine, askSoftKillIfWin, UnaryOperator.identity());
  }

  @NotNull
  private static KillableColoredProcessHandler createKillableColoredProcessHandler(
    @NotNull GeneralCommandLine commandLine,
    boolean askSoftKillIfWin,
    @NotNull UnaryOperator<String> messagesFilter
  ) throws ExecutionException {
    // Computed once and captured by the anonymous handler below, which uses it for both the reader
    // options and the WinP setting.
    final boolean wsl = WslCommandLineConfigurator.isWslConfigured(commandLine);
    KillableColoredProcessHandler processHandler = new KillableColoredProcessHandler(commandLine, false) {
      @Override
      public void coloredTextAvailable(@NotNull String text, @NotNull Key attributes) {
        // The filter may return null to drop a chunk; otherwise the filtered text goes on to the
        // colored output handling.
        text = messagesFilter.apply(text);
        if (text != null) {
          super.coloredTextAvailable(text, attributes);
        }
      }

      @NotNull
      @Override
      protected BaseOutputReader.Options readerOptions() {
        // WSL processes use a blocking reader; all others use the polling options meant for
        // processes that seldom print.
        return wsl ? BaseOutputReader.Options.BLOCKING : BaseOutputReader.Options.forMostlySilentProcess();
      }
    };
    // Soft kill through WinP happens only when the caller asks for it and the process is not a WSL
    // one.
    processHandler.setShouldKillProcessSoftlyWithWinP(askSoftKillIfWin && !wsl);
    return processHandler;
  }

  public static void configureUsefulEnvironment(@NotNull GeneralCommandLine commandLine) {
    // Pty command lines are left untouched; putIfAbsent keeps any value the caller already set.
    if (!(commandLine instanceof PtyCommandLine)) {
      Map<String, String> environment = commandLine.getEnvironment();
      // Ask common tools to produce colored output
      environment.putIfAbsent("DEBUG_COLORS", Boolean.TRUE.toString());
      environment.putIfAbsent("COLORTERM", Boolean.TRUE.toString());
      environment.putIfAbsent("FORCE_COLOR", "true");
      environment.putIfAbsent("npm_config_color", "always");
      environment.putIfAbsent("MOCHA_COLORS", "1");
    }
  }

  public static void addNodeOptionsForDebugging(
    @NotNull GeneralCommandLine commandLine,
    @NotNull List<String> nodeOptions,
    int debugPort,
    boolean runToScriptStart,
    @NotNull NodeJsInterpreter interpreter,
    boolean useInspectorProtocolForV8
  ) throws ExecutionException {
    // When debugPort is -1, the options come back unchanged and are appended as they are.
    List<String> newOptions = transformNodeOptionsForDebugging(nodeOptions, debugPort, runToScriptStart, interpreter,
                                                               useInspectorProtocolForV8);
    // The inspector flag is true only when the final options hold an inspect option, so the legacy
    // --debug path stores false.
    useInspectorProtocol(commandLine, indexOfInspectOption(newOptions) != -1);
    commandLine.addParameters(newOptions);
  }

  public static int indexOfInspectOption(@NotNull List<String> newOptions) {
    // Returns the index of the first inspect option, or -1 when there is none.
    return ContainerUtil.indexOf(newOptions, option -> isInspectOption(option));
  }

  public static boolean shouldUseInspectorProtocol(@NotNull GeneralCommandLine commandLine) {
    // An unset key reads as false.
    return Boolean.TRUE.equals(commandLine.getUserData(USE_WIP_CONNECTION));
  }

  public static void useInspectorProtocol(@NotNull GeneralCommandLine commandLine, boolean value) {
    commandLine.putUserData(USE_WIP_CONNECTION, value);
  }

  @NotNull
  private static List<String> transformNodeOptionsForDebugging(
    @NotNull List<String> nodeOptions,
    int debugPort,
    boolean runToScriptStart,
    @NotNull NodeJsInterpreter interpreter,
    boolean useInspectorProtocolForV8
  ) throws ExecutionException {
    // A port of -1 means no debugging, and the input list itself is returned, nulls included.
    if (debugPort == -1) {
      return nodeOptions;
    }
    boolean inspect = false;
    boolean debug = false;
    List<String> newNodeOptions = new ArrayList<>();
    // Removes every existing inspect or debug option and every null, and remembers which kind was
    // present. The user's chosen protocol is kept below, but their port is replaced by debugPort.
    for (String nodeOption : nodeOptions) {
      boolean isInspectOption = isInspectOption(nodeOption);
      inspect |= isInspectOption;
      boolean isV8DebugOption = isV8DebugOption(nodeOption);
      debug |= isV8DebugOption;
      if (nodeOption != null && !isInspectOption && !isV8DebugOption) {
        newNodeOptions.add(nodeOption);
      }
    }

    boolean useDevTools;
    SemVer version = null;
    // If both kinds were present, the explicit inspect option wins.
    if (inspect) {
      useDevTools = true;
    }
    else if (debug) {
      useDevTools = false;
    }
    else {
      if (shouldUseInspectorProtocolRegardlessOfVersion(interpreter)) {
        // Remote interpreters are given version 7.0.0, so they use the inspector only when
        // useInspectorProtocolForV8 is set, and then take the pre-7.6 break form. Local Electron
        // interpreters are given 8.0.0 and always use --inspect-brk.
        version = interpreter instanceof NodeJsRemoteInterpreter ? new SemVer("7.0.0", 7, 0, 0) : new SemVer("8.0.0", 8, 0, 0);
      }
      else {
        Promise<SemVer> versionPromise = interpreter.provideCachedVersionOrFetch();
        try {
          // Waits at most 1.5 seconds. A failed fetch or a timeout becomes an ExecutionException,
          // while a null version falls back to useInspectorProtocolForV8.
          version = versionPromise.blockingGet(1500, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
          throw new ExecutionException(e.getCause());
        } catch (TimeoutException e) {
          throw new ExecutionException(e);
        }
      }
      // For example, 8.x and newer use the inspector, 7.x uses it only when
      // useInspectorProtocolForV8 is set, and 6.x uses the legacy protocol.
      useDevTools = version == null ? useInspectorProtocolForV8 : version.getMajor() >= 8 || version.getMajor() >= 7 && useInspectorProtocolForV8;
    }
    if (useDevTools) {
      if (runToScriptStart) {
        // Versions below 7.6.0 get "--inspect=port" plus a bare "--debug-brk" instead of
        // "--inspect-brk". For example, port 9229 with version 7.4.0 gives ["--inspect=9229",
        // "--debug-brk"]. When the version is null because the user already gave --inspect,
        // "--inspect-brk=port" is used.
        if (version != null && !version.isGreaterOrEqualThan(7, 6, 0)) {
          newNodeOptions.add(INSPECT_EQ + debugPort);
          newNodeOptions.add(DEBUG_BRK);
        }
        else {
          newNodeOptions.add(INSPECT_BRK_EQ + debugPort);
        }
      }
      else {
        newNodeOptions.add(INSPECT_EQ + debugPort);
      }
    }
    else {
      // For example, port 5858 with runToScriptStart gives "--debug-brk=5858" followed by
      // "--expose_debug_as=v8debug".
      newNodeOptions.add((runToScriptStart ? DEBUG_BRK_EQ : DEBUG_EQ) + debugPort);
      newNodeOptions.add(EXPOSE_DEBUG_AS_V8DEBUG);
    }
    return newNodeOptions;
  }

  @NotNull
  public static Vm initRemoteVmConnectionSync(@NotNull RemoteVmConnection<?> connection, int debugPort)
    throws ExecutionException {
    InetAddress hostAddress = getNodeLoopbackAddress();
    InetSocketAddress address = new InetSocketAddress(hostAddress, debugPort);
    Vm vm;
    try {
      Promise<? extends Vm> promise = connection.open(address);
      // Waits up to 30 seconds. A null VM, a timeout or any other failure is rethrown as an
      // ExecutionException whose message names the address.
      vm = Objects.requireNonNull(promise.blockingGet(30, TimeUnit.SECONDS));
    }
    catch (Exception e) {
      throw new ExecutionException(JavaScriptBundle.message("node.debug.cannot_connect_to_vm.error.message", address), e);
    }
    return vm;
  }

  @NotNull
  public static InetAddress getNodeLoopbackAddress() throws ExecutionException {
    String host = "localhost";
    try {
      // The address is built from literal IPv4 bytes with the given host name, so no name lookup
      // takes place and IPv6 loopback is never chosen; UnknownHostException comes only from an
      // illegal address length.
      return InetAddress.getByAddress(host, new byte[]{127, 0, 0, 1});
    }
    catch (UnknownHostException e) {
      throw new ExecutionException(JavaScriptBundle.message("node.debug.cannot_get_localhost_IPv4.error.message"), e);
    }
  }

  private static boolean shouldUseInspectorProtocolRegardlessOfVersion(@NotNull NodeJsInterpreter interpreter) {
    // True for any remote interpreter, and for a local one only when it is Electron.
    return interpreter instanceof NodeJsRemoteInterpreter ||
           interpreter instanceof NodeJsLocalInterpreter && ((NodeJsLocalInterpreter)interpreter).isElectron();
  }

  private static boolean isInspectOption(@Nullable String option) {
    // A null option is never an inspect option, which lets the option loop above drop nulls.
    if (option == null) return false;
    return option.equals(INSPECT) || option.equals(INSPECT_BRK) ||
           option.startsWith(INSPECT_EQ) || option.startsWith(INSPECT_BRK_EQ);
  }

  private static boolean isV8DebugOption(@Nullable String option) {
    // A null option is never a debug option either.
    if (option == null) return false;
    return option.equals(DEBUG) || option.equals(DEBUG_BRK) ||
           option.startsWith(DEBUG_EQ) || option.startsWith(DEBUG_BRK_EQ);
  }

  @NotNull
  public static OSProcessHandler createProcessHandler(@NotNull GeneralCommandLine commandLine, boolean askSoftKillIfWin)
    throws ExecutionException {
    return createProcessHandler(commandLine, askSoftKillIfWin, null);
  }

  @NotNull
  public static OSProcessHandler createProcessHandler(@NotNull GeneralCommandLine commandLine,
                                                      boolean askSoftKillIfWin,
                                                      @Nullable CommandLineDebugConfigurator debugConfigurator) throws ExecutionException {
    // A debug configurator supplies the output filter; without one, text passes through unchanged.
    UnaryOperator<String> messagesFilter = debugConfigurator != null ? debugConfigurator.createMessagesFilter() : UnaryOperator.identity();

    OSProcessHandler processHandler;
    // Pty command lines marked for the terminal get a raw terminal handler; all others get the
    // colored killable handler.
    if (isTerminalCommandLine(commandLine)) {
      processHandler = createTerminalProcessHandler(commandLine, messagesFilter);
    } else {
      processHandler = createKillableColoredProcessHandler(commandLine, askSoftKillIfWin, messagesFilter);
    }

    // Copies the inspector flag onto the new handler so shouldUseWipConnection can read it later
    // from the handler alone.
    transferUseInspectorProtocol(commandLine, processHandler);
    return processHandler;
  }

  public static void transferUseInspectorProtocol(@NotNull GeneralCommandLine commandLine, @NotNull ProcessHandler createdProcessHandler) {
    // Stores an explicit false when the command line never had the flag set.
    createdProcessHandler.putUserData(USE_WIP_CONNECTION, shouldUseInspectorProtocol(commandLine));
  }

  @NotNull
  private static OSProcessHandler createTerminalProcessHandler(@NotNull GeneralCommandLine commandLine,
                                                               @NotNull UnaryOperator<String> messagesFilter) throws ExecutionException {
    // Text goes through notifyTextAvailable without colored parsing; the filter can still change
    // it or drop a chunk by returning null.
    KillableProcessHandler processHandler = new KillableProcessHandler(commandLine) {
      @Override
      public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
        String processedText = messagesFilter.apply(text);
        if (processedText != null) {
          super.notifyTextAvailable(processedText, outputType);
        }
      }

      @NotNull
      @Override
      protected BaseOutputReader.Options readerOptions() {
        // Reads block, and the output is passed on in chunks as read, not split into lines, with
        // line separators kept.
        return new BaseOutputReader.Options() {
          @Override
          public BaseDataReader.SleepingPolicy policy() {
            return BaseDataReader.SleepingPolicy.BLOCKING;
          }

          @Override
          public boolean splitToLines() {
            return false;
          }

          @Override
          public boolean withSeparators() {
            return true;
          }
        };
      }
    };
    // Soft kill through WinP is used for every non-WSL terminal process, without the caller's
    // askSoftKillIfWin.
    processHandler.setShouldKillProcessSoftlyWithWinP(!WslCommandLineConfigurator.isWslConfigured(commandLine));
    // The mark lets createConsole pick a TerminalExecutionConsole for this handler.
    processHandler.putUserData(USE_TERMINAL_CONSOLE, true);
    return processHandler;
  }

  public static boolean shouldUseTerminalConsole(@NotNull ProcessHandler processHandler) {
    // Both the mark and TerminalExecutionConsole accepting the handler are needed; otherwise a
    // regular console is used.
    return USE_TERMINAL_CONSOLE.get(processHandler) == Boolean.TRUE &&
           TerminalExecutionConsole.isAcceptable(processHandler);
  }

  @NotNull
  public static ConsoleView createConsole(@NotNull ProcessHandler processHandler, @NotNull Project project, boolean viewer) {
    if (shouldUseTerminalConsole(processHandler)) {
      return new TerminalExecutionConsole(project, processHandler);
    }
    else {
      // The regular console searches the whole project scope, and viewer is passed through.
      return new ConsoleViewImpl(project, GlobalSearchScope.allScope(project), viewer, true);
    }
  }

  public static boolean shouldUseWipConnection(@Nullable ProcessHandler processHandler) {
    // A null handler, or one whose flag was never transferred, reads as false.
    return processHandler != null && Boolean.TRUE.equals(processHandler.getUserData(USE_WIP_CONNECTION));
  }

  @NlsContexts.DetailedDescription
  public static String formatErrorMessage(@NotNull GeneralCommandLine commandLine, @NotNull ProcessOutput processOutput) {
    // Each stream is passed with a selector, 0 when it has text and 1 when it is empty, so the
    // bundle pattern can treat the two cases differently. The last argument is the exit code line.
    return JavaScriptBundle.message(
      "merged.process.output.text",
      commandLine.getCommandLineString(),
      processOutput.getStderr(),
      processOutput.getStderr().length() > 0 ? 0 : 1,
      processOutput.getStdout(),
      processOutput.getStdout().length() > 0 ? 0 : 1,
      IdeBundle.message("finished.with.exit.code.text.message", processOutput.getExitCode())
    );
  }

  @NotNull
  public static GeneralCommandLine createCommandLine() {
    // Null means the registry setting decides, and that setting is on by default.
    return createCommandLine(null);
  }

  @NotNull
  public static GeneralCommandLine createCommandLineForTestTools() {
    // Never a terminal on Windows; elsewhere only when the test-tools registry key, off by
    // default, is set.
    return createCommandLine(!SystemInfo.isWindows && Registry.is("nodejs.test.run.configurations.use.terminal.console", false));
  }

  @NotNull
  public static GeneralCommandLine createCommandLine(@Nullable Boolean terminalConsole) {
    // TRUE forces a pty and FALSE forces a plain command line; this is a reference comparison
    // against Boolean.TRUE. Null follows the registry key, which is on by default.
    if (terminalConsole == Boolean.TRUE || terminalConsole == null && Registry.is("nodejs.console.use.terminal", true)) {
      PtyCommandLine commandLine = new PtyCommandLine();
      if (!SystemInfo.isWindows) {
        Map<String, String> environment = commandLine.getEnvironment();
        // Announce a 256-color terminal to the started process
        environment.put("TERM", "xterm-256color");
      }
      // Console mode is off, and the pty starts 120 columns wide.
      commandLine.withConsoleMode(false);
      commandLine.withInitialColumns(120);
      // Without this flag, isTerminalCommandLine would not treat the pty as a terminal, and
      // createProcessHandler would pick the colored handler.
      commandLine.putUserData(USE_TERMINAL_CONSOLE, true);
      return commandLine;
    }
    else {
      return new GeneralCommandLine();
    }
  }

  public static boolean isTerminalCommandLine(@NotNull GeneralCommandLine commandLine) {
    // A PtyCommandLine built elsewhere without the flag is not a terminal command line.
    return commandLine instanceof PtyCommandLine && USE_TERMINAL_CONSOLE.get(commandLine) == Boolean.TRUE;
  }

  /**
   * @deprecated use {@link #configureCommandLine(GeneralCommandLine, CommandLineDebugConfigurator, NodeJsInterpreter, ThrowableConsumer)}
   * instead
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2021.3")
  public static void configureCommandLine(
    @NotNull GeneralCommandLine commandLine,
    @Nullable CommandLineDebugConfigurator debugConfigurator,
    @NotNull ThrowableConsumer<? super Boolean, ? extends ExecutionException> commandLineConfigurator
  ) throws ExecutionException {
    // Runs the before hook, then the base configurator with whether debugging is on, then the
    // after hook; the hooks run only when a debug configurator is present.
    if (debugConfigurator != null) {
      debugConfigurator.beforeBaseConfiguring(commandLine);
    }
    commandLineConfigurator.consume(debugConfigurator != null);
    if (debugConfigurator != null) {
      debugConfigurator.afterBaseConfiguring(commandLine);
    }
  }

  public static void configureCommandLine(
    @NotNull GeneralCommandLine commandLine,
    @Nullable CommandLineDebugConfigurator debugConfigurator,
    @NotNull NodeJsInterpreter interpreter,
    @NotNull ThrowableConsumer<? super Boolean, ? extends ExecutionException> commandLineConfigurator
  ) throws ExecutionException {
    // Follows the same order as the deprecated overload, then runs the interpreter-specific
    // configurator last, on the fully built command line.
    if (debugConfigurator != null) {
      debugConfigurator.beforeBaseConfiguring(commandLine);
    }
    commandLineConfigurator.consume(debugConfigurator != null);
    if (debugConfigurator != null) {
      debugConfigurator.afterBaseConfiguring(commandLine);
    }

    // Always runs, with or without a debug configurator.
    NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
  }

  public static int findDebugPort(@Nullable String nodeOptions) {
    // Both null and empty input give -1.
    if (StringUtil.isEmpty(nodeOptions)) {
      return -1;
    }
    Matcher matcher = DEBUG_PORT_PATTERN.matcher(nodeOptions);
    if (matcher.find()) {
      try {
        return Integer.parseInt(matcher.group(1));
      }
      catch (NumberFormatException e) {
        // Digits too large for an int are logged and give -1.
        Logger.getInstance(NodeCommandLineUtil.class).warn("Invalid debug port specified: " + nodeOptions);
      }
    }
    return -1;
  }

  public static void prependNodeDirToPATH(@NotNull GeneralCommandLine commandLine, @NotNull NodeJsInterpreter interpreter) {
    // A PATH already set in the command line environment is left as it is.
    if (commandLine.getEnvironment().containsKey(PATH)) return;

    // Remote and other non-local interpreters never change PATH.
    if (!(interpreter instanceof NodeJsLocalInterpreter)) return;
    String interpreterPath = ((NodeJsLocalInterpreter)interpreter).getInterpreterSystemIndependentPath();
    if (!shouldPrependNodeDirToPATH(interpreterPath)) return;

    // Reads the IDE's own environment; if it has no PATH, nothing is added.
    String path = EnvironmentUtil.getValue(PATH);
    if (path == null) return;

    String interpreterDirPath = PathUtil.getParentPath(interpreterPath);
    String separator = SystemInfo.isWindows ? ";" : ":";
    // For example, interpreter /opt/node/bin/node with PATH ":/usr/bin" gives
    // "/opt/node/bin:/usr/bin"; trimStart removes the leading separator so no empty entry is left.
    commandLine.getEnvironment().put(PATH, interpreterDirPath + separator + StringUtil.trimStart(path, separator));
  }

  private static boolean shouldPrependNodeDirToPATH(@NotNull String interpreterPath) {
    String fileName = PathUtil.getFileName(interpreterPath);
    // An empty file name skips the PATH search and counts as not found, so the directory is
    // prepended.
    File existingExecutableFile = fileName.isEmpty() ? null : PathEnvironmentVariableUtil.findInPath(fileName);
    if (existingExecutableFile == null) return true;

    // Compares the paths textually after normalizing separators; if they are equal, the
    // interpreter is already the first match on PATH.
    if (FileUtil.toSystemIndependentName(existingExecutableFile.getAbsolutePath())
      .equals(FileUtil.toSystemIndependentName(interpreterPath))) return false;

    try {
      // Symlinks are resolved so that two paths to the same file compare equal. An IOException
      // gives false, which leaves PATH unchanged.
      File existingCanonicalFile = existingExecutableFile.getCanonicalFile();
      File interpreterCanonicalFile = new File(interpreterPath).getCanonicalFile();
      return !existingCanonicalFile.getAbsolutePath().equals(interpreterCanonicalFile.getAbsolutePath());
    }
    catch (IOException e) {
      return false;
    }
  }
}
