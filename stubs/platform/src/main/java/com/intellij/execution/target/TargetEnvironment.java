// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.target;

import java.nio.file.Path;

/** A prepared run target (a remote machine, a container...) onto which local volumes are uploaded. */
public abstract class TargetEnvironment {
  /** Where a volume goes on the target. */
  public abstract static class TargetPath {
    private TargetPath() {
    }

    /** A directory the target makes up itself, inside parentDirectory when one is given. */
    public static final class Temporary extends TargetPath {
      private final String myParentDirectory;

      public Temporary(String hint, String parentDirectory) {
        myParentDirectory = parentDirectory;
      }

      public String getParentDirectory() {
        return myParentDirectory;
      }
    }
  }

  /** A local directory that is uploaded to the target path. */
  public static final class UploadRoot {
    private final Path myLocalRootPath;

    /**
     * This stub drops the target path; the platform keeps it.
     */
    public UploadRoot(Path localRootPath, TargetPath targetRootPath) {
      myLocalRootPath = localRootPath;
    }

    public Path getLocalRootPath() {
      return myLocalRootPath;
    }
  }
}
