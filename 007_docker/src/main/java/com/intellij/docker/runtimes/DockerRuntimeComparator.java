/*
 * Orders Docker runtime nodes: nulls come first, then each runtime is ranked by a category taken
 * from its concrete type and ids, then by a rule specific to that category. Categories rank in
 * enum declaration order: compose apps, container groups, image groups, other groups, compose
 * services, containers, images, and unknowns. getCategory must map each runtime only to a category
 * whose compare can cast it. If a category's compare casts to a type that getCategory did not
 * check, it throws ClassCastException.
 */
package com.intellij.docker.runtimes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRuntimeComparator implements Comparator<DockerDeploymentRuntimeBase> {
  @Override
  public int compare(DockerDeploymentRuntimeBase r1, DockerDeploymentRuntimeBase r2) {
    if (r1 == r2) return 0;

    if (r1 == null || r2 == null) {
      // A null runtime sorts before any non-null one.
      return (r1 == null) ? -1 : 1;
    }

    DockerRuntimeCategory category1 = getCategory(r1);
    DockerRuntimeCategory category2 = getCategory(r2);

    // Enum compareTo uses ordinal, so reordering the constants changes the display order of whole
    // categories.
    int compareCategories = category1.compareTo(category2);
    if (compareCategories != 0) return compareCategories;

    assert (category1 == category2);
    return category1.compare(r1, r2);
  }

  /**
   * Checks run top to bottom and the first match wins. A DockerApplicationRuntime with both ids
   * counts as a container, not an image.
   */
  private static DockerRuntimeCategory getCategory(DockerDeploymentRuntimeBase runtime) {
    if (runtime instanceof ComposeApplicationRuntime) {
      return DockerRuntimeCategory.COMPOSE_APPS;
    }
    else if (runtime instanceof DockerGroupRuntime.ContainersGroup) {
      return DockerRuntimeCategory.GROUP_CONTAINERS;
    }
    else if (runtime instanceof DockerGroupRuntime.ImagesGroup) {
      return DockerRuntimeCategory.GROUP_IMAGES;
    }
    else if (runtime instanceof DockerGroupRuntime) {
      return DockerRuntimeCategory.GROUP_UNKNOWN;
    }
    else if (runtime instanceof ComposeServiceRuntime) {
      return DockerRuntimeCategory.COMPOSE_SERVICES;
    }
    else if (runtime instanceof DockerApplicationRuntime) {
      if (((DockerApplicationRuntime)runtime).getContainerId() != null) {
        return DockerRuntimeCategory.CONTAINERS;
      }
      else if (((DockerApplicationRuntime)runtime).getImageId() != null) {
        return DockerRuntimeCategory.IMAGES;
      }
    }

    // Reached by unmatched types and by a DockerApplicationRuntime that has neither a container id
    // nor an image id.
    return DockerRuntimeCategory.UNKNOWNS;
  }

  private static int compareIdentity(@Nullable Object o1, @Nullable Object o2) {
    // Gives no meaningful order, only one based on identity hash codes, for runtimes that have no
    // better key.
    return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
  }

  private enum DockerRuntimeCategory {
    COMPOSE_APPS {
      @Override
      public int compare(@NotNull DockerDeploymentRuntimeBase rt1, @NotNull DockerDeploymentRuntimeBase rt2) {
        ComposeApplicationRuntime impl1 = (ComposeApplicationRuntime)rt1;
        ComposeApplicationRuntime impl2 = (ComposeApplicationRuntime)rt2;

        // The false argument makes the project-name comparison case-sensitive.
        return StringUtil.compare(impl1.getComposeProjectName(), impl2.getComposeProjectName(), false);
      }
    },
    /**
     * The three group categories have no body of their own, so they fall back to the
     * identity-based default compare.
     */
    GROUP_CONTAINERS,
    GROUP_IMAGES,
    GROUP_UNKNOWN,
    COMPOSE_SERVICES {
      @Override
      public int compare(@NotNull DockerDeploymentRuntimeBase rt1, @NotNull DockerDeploymentRuntimeBase rt2) {
        ComposeServiceRuntime impl1 = (ComposeServiceRuntime)rt1;
        ComposeServiceRuntime impl2 = (ComposeServiceRuntime)rt2;

        // Services are grouped under their compose app first, so services of one app stay together
        // and are ordered by service name.
        int parentCompare = compareParents(impl1.getParent(), impl2.getParent());
        if (parentCompare != 0) return parentCompare;

        return StringUtil.compare(impl1.getServiceName(), impl2.getServiceName(), false);
      }

      private int compareParents(@Nullable ComposeApplicationRuntime parent1, @Nullable ComposeApplicationRuntime parent2) {
        if (parent1 == parent2) return 0;
        // A service without a parent app sorts before one that has a parent.
        if (parent1 == null || parent2 == null) return (parent1 == null) ? -1 : 1;

        return COMPOSE_APPS.compare(parent1, parent2);
      }
    },
    CONTAINERS {
      @Override
      public int compare(@NotNull DockerDeploymentRuntimeBase rt1, @NotNull DockerDeploymentRuntimeBase rt2) {
        return StringUtil.compare(((DockerApplicationRuntime)rt1).getContainerId(), ((DockerApplicationRuntime)rt2).getContainerId(), false);
      }
    },
    IMAGES {
      @Override
      public int compare(@NotNull DockerDeploymentRuntimeBase rt1, @NotNull DockerDeploymentRuntimeBase rt2) {
        DockerApplicationRuntime art1 = (DockerApplicationRuntime)rt1;
        DockerApplicationRuntime art2 = (DockerApplicationRuntime)rt2;

        // Copies the tags into a new list so that sorting them does not touch the runtime's own
        // list. A null tag list becomes empty.
        List<String> imageTags1 = new ArrayList<>(ContainerUtil.notNullize(art1.getImageRepoTags()));
        List<String> imageTags2 = new ArrayList<>(ContainerUtil.notNullize(art2.getImageRepoTags()));

        Collections.sort(imageTags1);
        Collections.sort(imageTags2);

        // The key is the alphabetically smallest tag. For example, tags [web:2, api:1] give api:1.
        String firstTag1 = ContainerUtil.getFirstItem(imageTags1);
        String firstTag2 = ContainerUtil.getFirstItem(imageTags2);

        boolean noImageTags1 = (firstTag1 == null) || StringUtil.equals(firstTag1, "<none>:<none>");
        boolean noImageTags2 = (firstTag2 == null) || StringUtil.equals(firstTag2, "<none>:<none>");

        if (noImageTags1 && noImageTags2) {
          // Two untagged images fall back to case-sensitive image id order.
          return StringUtil.compare(art1.getImageId(), art2.getImageId(), false);
        }

        // untagged images go after tagged ones
        return (noImageTags1) ? 1 : ((noImageTags2) ? -1 : StringUtil.compare(firstTag1, firstTag2, false));
      }
    },
    UNKNOWNS;

    /**
     * Default rule for constants without their own body.
     */
    public int compare(@NotNull DockerDeploymentRuntimeBase rt1, @NotNull DockerDeploymentRuntimeBase rt2) {
      return compareIdentity(rt1, rt2);
    }
  }
}
