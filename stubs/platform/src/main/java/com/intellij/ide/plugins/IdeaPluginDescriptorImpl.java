// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plug-in as the stand-in host loaded it: what its descriptor registered, each with the way the host creates what it
 * names, and what failed to load.
 */
public final class IdeaPluginDescriptorImpl implements PluginDescriptor {
  /** Something a descriptor registered; {@code creator} makes (or fetches) it as the host would, for a project. */
  public record Registration(@NotNull String description, @NotNull Creator creator) {
  }

  @FunctionalInterface
  public interface Creator {
    Object create(@NotNull Project project) throws Exception;
  }

  private final String myId;
  private final String myName;
  private final URL myUrl;
  private final List<Registration> myRegistrations = Collections.synchronizedList(new ArrayList<>());
  private final List<String> myFailures = Collections.synchronizedList(new ArrayList<>());

  IdeaPluginDescriptorImpl(@NotNull String id, String name, @NotNull URL url) {
    myId = id;
    myName = name;
    myUrl = url;
  }

  @Override
  public String getPluginId() {
    return myId;
  }

  public String getName() {
    return myName;
  }

  /** Where the descriptor was read from. */
  public @NotNull URL getUrl() {
    return myUrl;
  }

  /** What loaded, in descriptor order. */
  public @NotNull List<Registration> getRegistrations() {
    return List.copyOf(myRegistrations);
  }

  /** What failed to load, each as "what: why". */
  public @NotNull List<String> getFailures() {
    return List.copyOf(myFailures);
  }

  void registered(String description, Creator creator) {
    myRegistrations.add(new Registration(description, creator));
  }

  void failed(String what, String why) {
    myFailures.add(what + ": " + why);
  }

  @Override
  public String toString() {
    return myId;
  }
}
