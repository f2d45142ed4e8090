/*
 * Tests that the tab manager orders tabs by their preferred positions and inserts each tab's
 * content into the content manager in tab order, whatever order the contents are created in.
 */
package com.intellij.docker.view.details;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.ui.content.Content;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JPanel;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TabManagerImplTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void tabsKeepTheirPreferredPlaceAndContentsFollowTheTabOrder() {
    TabManagerImpl manager = new TabManagerImpl(new MockProject(), new DeploymentImpl("web", null, DeploymentStatus.DEPLOYED, null, null));
    Tab log = new Tab(manager, "Log", null);
    Tab files = new Tab(manager, "Files", null);
    // Build asks for position 0 and goes first; Console asks for 7, past the end of four tabs, and
    // lands last; the two tabs without a preference keep their adding order between them.
    Tab build = new Tab(manager, "Build", 0);
    Tab console = new Tab(manager, "Console", 7);
    for (Tab tab : List.of(log, files, build, console)) manager.addTab(tab);
    assertEquals(List.of(build, log, files, console), manager.getTabs());

    // contents made out of order still land in tab order
    console.createContent();
    log.createContent();
    files.createContent();
    build.createContent();

    assertEquals(List.of("Build", "Log", "Files", "Console"),
                 manager.getContentManager().getContentsList().stream().map(Content::getDisplayName).toList());
    assertSame(files, manager.findTab("Files"));
  }

  /**
   * Minimal tab: createContent builds a panel content named after the tab through the content
   * manager's factory and hands it to the tab manager for placement; getContent stays null until
   * then.
   */
  private static class Tab extends DockerDetailsTab {
    private final String myName;
    private Content myContent;

    Tab(ITabManager manager, String name, Integer preferredPosition) {
      super(manager, preferredPosition);
      myName = name;
    }

    @Override
    public Content createContent() {
      myContent = getContentManager().getFactory().createContent(new JPanel(), myName, true);
      getTabManager().insertTabContent(this, myContent);
      return myContent;
    }

    @Override
    public Content getContent() {
      return myContent;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
