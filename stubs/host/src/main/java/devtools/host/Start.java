// Stand-in of the host IDE: the start. It loads each plugin.xml on the class path through the stand-in host's plug-in
// loader and creates everything they register, as the host would.
package devtools.host;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

public final class Start {
  public static void main(String[] args) {
    List<IdeaPluginDescriptorImpl> plugins = PluginManagerCore.loadPlugins();
    MockProject project = new MockProject();
    ProjectManager.getInstance().openProject(project);
    int failed = 0;
    for (IdeaPluginDescriptorImpl plugin : plugins) {
      List<String> lines = new ArrayList<>();
      List<String> failures = new ArrayList<>(plugin.getFailures());
      for (IdeaPluginDescriptorImpl.Registration registration : plugin.getRegistrations()) {
        try {
          Object created = registration.creator().create(project);
          if (created == null) failures.add(registration.description() + ": the host gets nothing for it");
          else lines.add("  loaded  " + registration.description());
        }
        catch (Throwable e) {
          failures.add(registration.description() + ": " + e);
        }
      }
      System.out.println(plugin.getPluginId() + ": " + lines.size() + " of " + (lines.size() + failures.size()) + " registrations loaded");
      lines.forEach(System.out::println);
      failures.forEach(failure -> System.out.println("  FAILED  " + failure));
      failed += failures.size();
    }
    System.out.println(plugins.size() + " plug-ins, " + failed + " registrations failed");
    // Unlike the host, which keeps running, this start exits after the report, with status 1 when
    // any registration failed, a null creation included.
    System.exit(failed == 0 ? 0 : 1);
  }
}
