/*
 * Abstract service that returns the Dockerfiles found in a given project; callers get the
 * registered implementation from getInstance and then call getDockerFiles.
 */
package com.intellij.docker;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Finds Dockerfiles in a project.
 */
public abstract class DockerFileSearch {
    public abstract @NotNull Collection<VirtualFile> getDockerFiles(@NotNull Project project);

    /**
     * Looks up whichever implementation is registered as a service for this class.
     */
    public static @NotNull DockerFileSearch getInstance() {
        //noinspection deprecation
        return ServiceManager.getService(DockerFileSearch.class);
    }
}
