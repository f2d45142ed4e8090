/*
 * Tests the project service that runs php-cgi for FastCGI, using interpreters that are temporary
 * folders with a shell script standing where php-cgi is expected. choose registers an interpreter
 * by name and selects it in the workspace settings; the service is then expected to start php-cgi
 * from the same folder, with -e and -b bound to the loopback host and the handler's port, working
 * in the project folder. Selecting another interpreter should switch the command to that folder's
 * php-cgi. When the folder has no php-cgi, no process starts and exactly one notification names
 * the path that was looked for.
 */
package com.jetbrains.php.builtInWebServer;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.jetbrains.php.config.PhpProjectWorkspaceConfiguration;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import org.jetbrains.io.fastCgi.FastCgiService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PhpCgiServiceTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void phpCgiBesideTheInterpreterServesFastCgiOnLoopbackAndRestartsForAnotherInterpreter(@TempDir Path temp) throws Exception {
    Path php8 = interpreterFolder(temp.resolve("php8"), true);
    Path projectDir = Files.createDirectories(temp.resolve("project"));
    MockProject project = new MockProject("project", projectDir.toString(), false);
    choose(project, "PHP 8", php8);

    FastCgiService service = project.getService(PhpCgiService.class);
    OSProcessHandler handler = service.getProcessHandler().get();
    String address = InetAddress.getLoopbackAddress().getHostAddress() + ":" + service.getProcessHandler().getPort();
    // The expected command is built from the handler's own port and the loopback host, so the test
    // does not depend on which port was chosen.
    assertEquals(php8.resolve("php-cgi") + " -e -b " + address, handler.getCommandLine());
    // Waiting for the script to exit makes sure its log is written before it is read.
    handler.waitFor();
    // The script logs its real working folder and its arguments; toRealPath matches pwd -P, which
    // resolves symbolic links, so a linked temp folder still compares equal.
    assertEquals(projectDir.toRealPath() + " -e -b " + address, Files.readString(php8.resolve("php-cgi.log")).trim());

    // Choosing another interpreter stops the running php-cgi; the next request starts the new one.
    Path php7 = interpreterFolder(temp.resolve("php7"), true);
    choose(project, "PHP 7", php7);
    assertTrue(service.getProcessHandler().get().getCommandLine().startsWith(php7.resolve("php-cgi").toString()));
    service.getProcessHandler().reset();
  }

  @Test
  void withoutPhpCgiNothingStartsAndTheUserIsTold(@TempDir Path temp) throws Exception {
    Path php = interpreterFolder(temp.resolve("php"), false);
    MockProject project = new MockProject("project", temp.toString(), false);
    List<Notification> shown = new ArrayList<>();
    // Every notification posted on the project's bus is kept, so the test can count them and read
    // their text.
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    choose(project, "PHP", php);

    assertNull(project.getService(PhpCgiService.class).getProcessHandler().get());
    assertEquals(1, shown.size());
    assertTrue(shown.get(0).getContent().contains(php.resolve("php-cgi").toString()), shown.get(0).getContent());
  }

  private static void choose(MockProject project, String name, Path folder) {
    // The interpreter's path is the php file inside the folder; the test expects php-cgi to be
    // taken from that same folder.
    PhpInterpretersManagerImpl.getInstance(project).addInterpreter(new PhpInterpreter(name, name, folder.resolve("php").toString(), null));
    PhpProjectWorkspaceConfiguration.getInstance(project).setInterpreterName(name);
  }

  /** A folder of a PHP interpreter; its php-cgi, if any, writes its folder and arguments beside itself. */
  private static Path interpreterFolder(Path folder, boolean withPhpCgi) throws Exception {
    Files.createDirectories(folder);
    if (withPhpCgi) {
      // The script needs /bin/sh, and setting its execute bit needs POSIX file permissions, so
      // this helper only works on systems that have both.
      Path phpCgi = Files.writeString(folder.resolve("php-cgi"), "#!/bin/sh\necho \"$(pwd -P) $*\" > \"$0.log\"\n");
      Files.setPosixFilePermissions(phpCgi, PosixFilePermissions.fromString("rwxr-xr-x"));
    }
    return folder;
  }
}
