/*
 * Checks that SshTempTargetPathsService remembers the temporary folder chosen on the target for an
 * upload root. The key is the login's user and port, the project root on the target and the local
 * path. It stores nothing when the experimental feature is off, the target does not use rsync,
 * there are no credentials, the temporary path has a parent folder, or the project is null.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.ide.plugins.PluginManagerCore;
import org.junit.jupiter.api.BeforeAll;
import com.intellij.execution.target.TargetEnvironment.TargetPath.Temporary;
import com.intellij.execution.target.TargetEnvironment.UploadRoot;
import com.intellij.mock.MockProject;
import com.intellij.openapi.application.Experiments;
import com.intellij.remote.RemoteCredentials;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SshTempTargetPathsServiceTest {
  /**
   * The feature flag is set on the shared Experiments instance, so tearDown turns it off again to
   * keep it from carrying into the next test.
   */
  private static final String FEATURE = "reuse.target.paths.for.rsync";
  private final MockProject project = new MockProject();
  private final Temporary temporary = new Temporary(null, null);
  private final UploadRoot root = new UploadRoot(Path.of("/local/src"), temporary);
  /**
   * The baseline target: user "me" on port 22 with rsync and project root /home/me/proj; other
   * targets differ from it in one value.
   */
  private final SshTargetEnvironmentConfiguration rsync = new SshTargetEnvironmentConfiguration(login("me", 22), true, "/home/me/proj");

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @AfterEach
  void tearDown() {
    Experiments.getInstance().setFeatureEnabled(FEATURE, false);
  }

  @Test
  void remembersTheTempDirectoryPerLoginRootAndLocalPath() {
    Experiments.getInstance().setFeatureEnabled(FEATURE, true);
    SshTempTargetPathsService service = SshTempTargetPathsService.getInstance(project);
    assertNull(service.getTargetPath(temporary, root, rsync));
    service.setTargetPath(temporary, root, rsync, "/tmp/a");
    assertEquals("/tmp/a", service.getTargetPath(temporary, root, rsync));
    // A second value for the same key replaces the first.
    service.setTargetPath(temporary, root, rsync, "/tmp/b");
    assertEquals("/tmp/b", service.getTargetPath(temporary, root, rsync));

    // Changing only the port, then only the project root, then only the local path each gives a
    // miss.
    assertNull(service.getTargetPath(temporary, root, new SshTargetEnvironmentConfiguration(login("me", 2222), true, "/home/me/proj")));
    assertNull(service.getTargetPath(temporary, root, new SshTargetEnvironmentConfiguration(login("me", 22), true, "/other")));
    assertNull(service.getTargetPath(temporary, new UploadRoot(Path.of("/local/other"), temporary), rsync));
  }

  @Test
  void storesNothingWithoutFlagRsyncOrCredentialsOrWithAParentDirectory() {
    SshTempTargetPathsService service = SshTempTargetPathsService.getInstance(project);
    // Stored while the flag is off, so nothing is kept, as the lookup after turning it on shows.
    service.setTargetPath(temporary, root, rsync, "/tmp/off");
    Experiments.getInstance().setFeatureEnabled(FEATURE, true);
    assertNull(service.getTargetPath(temporary, root, rsync));

    SshTargetEnvironmentConfiguration sftp = new SshTargetEnvironmentConfiguration(login("me", 22), false, "/home/me/proj");
    service.setTargetPath(temporary, root, sftp, "/tmp/sftp");
    // The sftp target shares the rsync target's login, root and path, so a miss here shows that
    // the sftp store was dropped.
    assertNull(service.getTargetPath(temporary, root, rsync));
    SshTargetEnvironmentConfiguration noLogin = new SshTargetEnvironmentConfiguration(null, true, "/home/me/proj");
    service.setTargetPath(temporary, root, noLogin, "/tmp/none");
    assertNull(service.getTargetPath(temporary, root, noLogin));

    Temporary inParent = new Temporary(null, "/opt/parent");
    service.setTargetPath(inParent, root, rsync, "/tmp/parent");
    assertNull(service.getTargetPath(inParent, root, rsync));
    // The lookup without a parent folder also misses, so the store with one did not land under the
    // shared key either.
    assertNull(service.getTargetPath(temporary, root, rsync));

    // A service got for a null project accepts stores but keeps none.
    SshTempTargetPathsService empty = SshTempTargetPathsService.getInstance(null);
    empty.setTargetPath(temporary, root, rsync, "/tmp/x");
    assertNull(empty.getTargetPath(temporary, root, rsync));
  }

  private static RemoteCredentials login(String user, int port) {
    // The host is the same for every login, so only the user and port tell them apart.
    return new RemoteCredentials() {
      @Override public String getUserName() { return user; }
      @Override public String getHost() { return "host"; }
      @Override public int getPort() { return port; }
    };
  }
}
