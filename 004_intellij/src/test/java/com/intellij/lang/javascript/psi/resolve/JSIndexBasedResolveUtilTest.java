/*
 * Checks the limit on how many indexed files a qualified-name lookup may touch before
 * JSIndexBasedResolveUtil reports it as too costly. The test adds classes with the same name one
 * file at a time and checks the answer just at and just past the limit. It then checks that a
 * scope which excludes a file also excludes it from the count.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.psi.search.GlobalSearchScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.intellij.lang.javascript.JSTestTrees.file;
import static com.intellij.lang.javascript.JSTestTrees.jsClass;
import static org.junit.jupiter.api.Assertions.*;

class JSIndexBasedResolveUtilTest {
  @TempDir
  Path dir;

  @Test
  void aQualifiedNameDeclaredInTooManyFilesIsNotLookedUp() throws Exception {
    PluginManagerCore.loadPlugins();
    MockProject project = new MockProject("p", dir.toString(), false);
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    // a global class is in two indexes, which count together against the limit of 30 files
    for (int i = 0; i < 15; i++) file(project, dir, "a/f" + i + ".ts", jsClass(false, false, "CrowdedName", null, null));
    // The limit that the counts below are worked against.
    assertEquals(30, JSIndexBasedResolveUtil.MAX_FILES_TO_PROCESS_BY_QNAME);
    // 15 files, each counted twice, give 30, which still passes: the limit itself is allowed.
    assertTrue(JSIndexBasedResolveUtil.cheapEnoughToProcessByQName(scope, JSClassResolver.IncludeLocalMembersOptions.ALL, project, "CrowdedName"));
    file(project, dir, "a/f15.ts", jsClass(false, false, "CrowdedName", null, null));
    // A sixteenth file makes 32, which is over 30, so the lookup is reported as too costly.
    assertFalse(JSIndexBasedResolveUtil.cheapEnoughToProcessByQName(scope, JSClassResolver.IncludeLocalMembersOptions.ALL, project, "CrowdedName"));
    // files outside the scope do not count
    GlobalSearchScope withoutLast = new GlobalSearchScope() {
      @Override
      public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
        // Leaving out f15.ts brings the count back to 15 files, that is 30, which passes again.
        return !file.getName().equals("f15.ts");
      }
    };
    assertTrue(JSIndexBasedResolveUtil.cheapEnoughToProcessByQName(withoutLast, JSClassResolver.IncludeLocalMembersOptions.ALL, project, "CrowdedName"));
  }
}
