/*
 * Holds the Docker icon constants, each created once during class initialization by passing an SVG
 * resource path, a cache key and flags to the platform IconManager.
 */
package com.intellij.docker;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Docker-specific icons.
 */
public final class DockerIcons {
    /**
     * Every constant below is final and non-null, so each icon instance is shared by all users of
     * this class; the long and int arguments are passed unchanged to IconManager.
     */
    @NotNull
    public static final Icon DockerFile_1 = load("icons/DockerFile_1.svg", -2850777357661381674L, 0);
    @NotNull
    public static final Icon SingleImage = load("icons/SingleImage.svg", -272907836087384329L, 0);
    @NotNull
    public static final Icon ContainersList_2 = load("icons/ContainersList_2.svg", 9000315888915551543L, 0);
    @NotNull
    public static final Icon SingleStoppedContainer = load("icons/SingleStoppedContainer.svg", 6708402347570869143L, 0);
    @NotNull
    public static final Icon SingleRunningContainer = load("icons/SingleRunningContainer.svg", -6993829811826959119L, 0);
    @NotNull
    public static final Icon PullImage = load("icons/PullImage.svg", 588342489482316968L, 2);
    @NotNull
    public static final Icon PushImage = load("icons/PushImage.svg", -8182585636835191892L, 2);
    @NotNull
    public static final Icon ContainersList_3 = load("icons/ContainersList_3.svg", -4368230464967963504L, 0);
    @NotNull
    public static final Icon ImagesList_2 = load("icons/ImagesList_2.svg", -354357902519820818L, 0);
    @NotNull
    public static final Icon DockerCompose = load("icons/DockerCompose.svg", -2226386741762136941L, 0);
    @NotNull
    public static final Icon Docker = load("icons/Docker.svg", -1287266233607274067L, 0);
    @NotNull
    public static final Icon Docker_toolwin = load("icons/Docker_toolwin.svg", -5602866180672060381L, 2);
    @NotNull
    public static final Icon DockerComposeFile = load("icons/DockerComposeFile.svg", -5922629826080469148L, 0);

    @SuppressWarnings("all")
    @NotNull
    private static Icon load(@NotNull String path, long cacheKey, int flags) {
        // Loads through the class loader that loaded DockerIcons, so each path is resolved among
        // the resources visible to that loader rather than to the caller's loader.
        return IconManager.getInstance().loadRasterizedIcon(path, DockerIcons.class.getClassLoader(), cacheKey, flags);
    }
}
