// Stand-in of the host's API, written from this project's callers.
package com.intellij.indexing.shared.platform;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared-index chunks whose prebuilt indexes the project's indexes come from. The host attaches a chunk once it has
 * downloaded it and checked it against the project's files; the stand-in host downloads none, so only a caller attaches.
 */
@Service(Service.Level.PROJECT)
public final class SharedIndexChunks {
  private final List<String> myAttached = new CopyOnWriteArrayList<>();

  public static SharedIndexChunks getInstance(Project project) {
    return project.getService(SharedIndexChunks.class);
  }

  public void attach(String chunkId) {
    if (!myAttached.contains(chunkId)) myAttached.add(chunkId);
  }

  public List<String> getAttachedChunks() {
    return List.copyOf(myAttached);
  }
}
