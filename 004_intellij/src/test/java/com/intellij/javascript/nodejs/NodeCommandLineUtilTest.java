/*
 * Tests the Node.js command-line helpers against the real node found on PATH and against a fake
 * "node" shell script that only prints an old version. The fake is written into the JUnit temp
 * folder, so each test that calls oldNode gets a fresh one. Each test covers one helper: how debug
 * options are rewritten, how a debug port is parsed from an option string, how a process runs with
 * a timeout, and how the interpreter's folder is put on PATH.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class NodeCommandLineUtilTest {
  /**
   * Resolved once, when the class loads, so every test here needs a node executable on PATH.
   */
  private static final String NODE = PathEnvironmentVariableUtil.findInPath("node").getPath();

  @TempDir
  Path dir;

  /** A "node" that is only old enough to tell its version, as Node.js 7.4 would. */
  private NodeJsLocalInterpreter oldNode() throws IOException {
    // The script is named "node" and sits in its own bin folder, so the PATH test can check that
    // exactly this folder is put first.
    Path node = Files.createDirectories(dir.resolve("bin")).resolve("node");
    // The script ignores its arguments and always prints the same version, so a version query sees
    // an old interpreter.
    Files.writeString(node, "#!/bin/sh\necho v7.4.0\n");
    // setExecutable reports failure by returning false; asserting it makes a non-executable script
    // fail here instead of inside the code under test.
    assertTrue(node.toFile().setExecutable(true));
    return new NodeJsLocalInterpreter(node.toString());
  }

  /**
   * Adds debug options for port 5858 to an empty command line and returns the resulting
   * parameters. On every call it also checks that shouldUseInspectorProtocol agrees with whether
   * any parameter starts with --inspect.
   */
  private static List<String> debugOptions(NodeJsLocalInterpreter interpreter, List<String> options, boolean preferInspector)
    throws Exception {
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(false);
    NodeCommandLineUtil.addNodeOptionsForDebugging(commandLine, options, 5858, true, interpreter, preferInspector);
    assertEquals(commandLine.getParameters().stream().anyMatch(p -> p.startsWith("--inspect")),
                 NodeCommandLineUtil.shouldUseInspectorProtocol(commandLine));
    return commandLine.getParameters();
  }

  @Test
  void debugOptionsFollowTheInterpretersVersion() throws Exception {
    NodeJsLocalInterpreter node = new NodeJsLocalInterpreter(NODE);
    // A current node with preferInspector false still gets --inspect-brk on the given port, placed
    // after the user's own options.
    assertEquals(List.of("--foo", "--inspect-brk=5858"), debugOptions(node, List.of("--foo"), false));
    // A user --debug=1234 makes the helper choose the legacy pair for a current node, even with
    // preferInspector true, and the port becomes 5858.
    assertEquals(List.of("--foo", "--debug-brk=5858", "--expose_debug_as=v8debug"), debugOptions(node, List.of("--foo", "--debug=1234"), true));
    // A user --inspect=9229 is dropped and replaced by --inspect-brk on port 5858.
    assertEquals(List.of("--foo", "--inspect-brk=5858"), debugOptions(node, List.of("--foo", "--inspect=9229"), false));

    NodeJsLocalInterpreter old = oldNode();
    // For the old version, preferring the inspector gives --inspect on the port plus a bare
    // --debug-brk; without that preference it gives the legacy pair.
    assertEquals(List.of("--inspect=5858", "--debug-brk"), debugOptions(old, List.of(), true));
    assertEquals(List.of("--debug-brk=5858", "--expose_debug_as=v8debug"), debugOptions(old, List.of(), false));
  }

  @Test
  void debugPortIsReadFromTheOptions() {
    // The port is found after a host prefix inside a longer option string.
    assertEquals(9229, NodeCommandLineUtil.findDebugPort("--max-old-space-size=100 --inspect-brk=127.0.0.1:9229"));
    assertEquals(5858, NodeCommandLineUtil.findDebugPort("--debug=5858"));
    // A number too large to be a port gives -1.
    assertEquals(-1, NodeCommandLineUtil.findDebugPort("--inspect=99999999999"));
    // An option with no value, and a null string on the next line, both give -1.
    assertEquals(-1, NodeCommandLineUtil.findDebugPort("--inspect"));
    assertEquals(-1, NodeCommandLineUtil.findDebugPort(null));
  }

  @Test
  void nodeRunsWithATimeOut() throws Exception {
    // The non-ASCII character checks that stdout is decoded correctly. With -e, process.argv holds
    // only the node path, so the expected output is "ü1".
    GeneralCommandLine quick = new GeneralCommandLine(NODE, "-e", "console.log('ü' + process.argv.length)");
    ProcessOutput output = NodeCommandLineUtil.execute(quick, 20_000);
    assertEquals("ü1", output.getStdout().trim());
    assertEquals(0, output.getExitCode());
    assertFalse(output.isTimeout());

    long start = System.currentTimeMillis();
    // The script would keep node alive for 60 s; with a 300 ms limit the result must be flagged as
    // a timeout.
    ProcessOutput slow = NodeCommandLineUtil.execute(new GeneralCommandLine(NODE, "-e", "setTimeout(() => {}, 60000)"), 300);
    assertTrue(slow.isTimeout());
    // The 20 s bound shows that execute returned at the timeout rather than waiting for the
    // process to end.
    assertTrue(System.currentTimeMillis() - start < 20_000);
  }

  @Test
  void nodeFolderGoesFirstOnPath() throws Exception {
    NodeJsLocalInterpreter old = oldNode();
    GeneralCommandLine commandLine = new GeneralCommandLine();
    NodeCommandLineUtil.prependNodeDirToPATH(commandLine, old);
    String path = commandLine.getEnvironment().get("PATH");
    // PATH must start with the fake node's bin folder followed by the path separator.
    assertTrue(path.startsWith(new File(old.getInterpreterSystemDependentPath()).getParent() + File.pathSeparator), path);

    GeneralCommandLine onPath = new GeneralCommandLine();
    NodeCommandLineUtil.prependNodeDirToPATH(onPath, new NodeJsLocalInterpreter(NODE));
    // For a node that is already found through PATH, the command line's own environment gets no
    // PATH entry.
    assertNull(onPath.getEnvironment().get("PATH"));
  }
}
