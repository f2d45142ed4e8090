/*
 * Describes the module diagram. The data model is built from the project and the module the
 * diagram was opened on, a dedicated color manager colors it, and nodes show no member categories.
 * Saved diagrams name modules by module name, and those names are found again through the module
 * name index within project scope. The relationship manager is the framework's no-relationship
 * one, so this provider derives no edge between a pair of modules by itself.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.EmptyDiagramVisibilityManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiJavaModule;
import com.intellij.psi.impl.java.stubs.index.JavaModuleNameIndex;
import com.intellij.psi.search.ProjectScope;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The diagram of Java modules and the modules they require. */
public final class JigsawUmlProvider extends DiagramProvider<PsiJavaModule> {
  public static final String ID = "JAVA_MODULES";

  /**
   * Receives this provider during field initialization so it can refer back to it.
   */
  private final JigsawUmlElementManager myElementManager = new JigsawUmlElementManager(this);
  private final JigsawUmlColorManager myColorManager = new JigsawUmlColorManager();
  private final DiagramVfsResolver<PsiJavaModule> myVfsResolver = new DiagramVfsResolver<>() {
    @Override
    public @Nullable String getQualifiedName(@Nullable PsiJavaModule element) {
      return element == null ? null : element.getName();
    }

    @Override
    public @Nullable PsiJavaModule resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
      // The index may list several modules under one name; the first is taken, and an empty result
      // gives null.
      return ContainerUtil.getFirstItem(JavaModuleNameIndex.getInstance().get(fqn, project, ProjectScope.getProjectScope(project)));
    }
  };

  /** The registered provider. */
  static JigsawUmlProvider getInstance() {
    // Looks the provider up among the registered diagram providers instead of creating one. When
    // none matches, findFirstSafe yields null, which the cast passes through.
    return (JigsawUmlProvider)DIAGRAM_PROVIDER.findFirstSafe(provider -> provider instanceof JigsawUmlProvider);
  }

  @Override
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull String getPresentableName() {
    return DiagramBundle.message("uml.jigsaw.presentable.name");
  }

  @Override
  public @NotNull DiagramDataModel<PsiJavaModule> createDataModel(@NotNull Project project, @Nullable PsiJavaModule element,
                                                                  @Nullable VirtualFile file, @NotNull DiagramPresentationModel presentationModel) {
    // The element the diagram was opened on goes straight to the model's constructor and may be
    // null.
    return new JigsawUmlDataModel(project, element);
  }

  @Override
  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    return new EmptyDiagramVisibilityManager();
  }

  @Override
  public @NotNull com.intellij.diagram.DiagramNodeContentManager createNodeContentManager() {
    // Modules have no members to show, so there are no categories and no element belongs to any.
    return new com.intellij.diagram.AbstractDiagramNodeContentManager() {
      @Override
      public com.intellij.diagram.DiagramCategory @NotNull [] getContentCategories() {
        return com.intellij.diagram.DiagramCategory.EMPTY_ARRAY;
      }

      @Override
      public boolean isInCategory(@Nullable Object element, @NotNull com.intellij.diagram.DiagramCategory category) {
        return false;
      }
    };
  }

  @Override
  public @NotNull JigsawUmlElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiagramVfsResolver<PsiJavaModule> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return myColorManager;
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull DiagramRelationshipManager<PsiJavaModule> getRelationshipManager() {
    // The shared constant is raw, so fitting it to the typed return needs the unchecked
    // suppression.
    return DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER;
  }
}
