/*
 * Wires the Java class diagram together: each provider instance owns one element manager, one
 * extras object and one VFS resolver, plus a relationship function that derives inheritance edges
 * straight from the PSI. The constructor hands the provider to the element manager, which was
 * already built by its field initializer. A new data model is seeded with the element the diagram
 * was opened on, if any. Nodes list members through the Java category manager, and visibility uses
 * the empty manager.
 */
package com.intellij.uml.java;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.EmptyDiagramVisibilityManager;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiQualifiedNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.uml.java.actions.NewJavaField;
import com.intellij.uml.java.actions.NewJavaInterface;
import com.intellij.uml.java.actions.NewJavaMethod;
import com.intellij.uml.java.actions.NewJavaRecord;
import com.intellij.uml.java.utils.DiagramJavaBundle;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The diagram of Java classes and packages, with their members and relationships. */
public final class JavaUmlProvider extends DiagramProvider<PsiElement> {
  public static final String ID = "JAVA";

  private final JavaUmlElementManager myElementManager = new JavaUmlElementManager();
  private final JavaUmlExtras myExtras = new JavaUmlExtras();
  /**
   * Maps elements to and from the names stored for them. Only qualified-named elements get a name.
   * Names are resolved back only as classes across all scope, including libraries, so a name with
   * no class behind it comes back as null.
   */
  private final DiagramVfsResolver<PsiElement> myVfsResolver = new DiagramVfsResolver<>() {
    @Override
    public @Nullable String getQualifiedName(@Nullable PsiElement element) {
      return element instanceof PsiQualifiedNamedElement ? ((PsiQualifiedNamedElement)element).getQualifiedName() : null;
    }

    @Override
    public @Nullable PsiElement resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
      return JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
    }
  };

  /** A class extends its superclass (GENERALIZATION) and implements its interfaces (REALIZATION). */
  private final DiagramRelationshipManager<PsiElement> myRelationshipManager = (source, target) -> {
    // Any pair that is not two classes, such as one involving a package, has no edge.
    if (!(source instanceof PsiClass) || !(target instanceof PsiClass)) return null;
    PsiClass aClass = (PsiClass)source;
    // The superclass check runs first, so a class never reports REALIZATION toward its own
    // superclass.
    if (target.equals(aClass.getSuperClass())) return JavaUmlRelationships.GENERALIZATION;
    // Example: for class B extends A implements I, (B, A) gives GENERALIZATION and (B, I) gives
    // REALIZATION. For interface J extends I, (J, I) gives GENERALIZATION, because an interface
    // lists the interfaces it extends. A target found in neither place yields null, meaning no
    // edge.
    DiagramRelationshipInfo info = Arrays.asList(aClass.getInterfaces()).contains(target)
                                   ? aClass.isInterface() ? JavaUmlRelationships.GENERALIZATION : JavaUmlRelationships.REALIZATION
                                   : null;
    return info;
  };

  public JavaUmlProvider() {
    // Links the element manager back to this provider. The manager already exists here because
    // field initializers run before the constructor body.
    myElementManager.setUmlProvider(this);
  }

  @Override
  public @NotNull String getID() {
    return ID;
  }

  @Override
  public @NotNull String getPresentableName() {
    return DiagramJavaBundle.message("java.presentable.name");
  }

  @Override
  public @NotNull DiagramDataModel<PsiElement> createDataModel(@NotNull Project project, @Nullable PsiElement element,
                                                               @Nullable VirtualFile file, @NotNull DiagramPresentationModel presentationModel) {
    JavaUmlDataModel model = new JavaUmlDataModel(project, this);
    // Opening without an element gives an empty model.
    if (element != null) model.addElement(element);
    return model;
  }

  @Override
  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    return new EmptyDiagramVisibilityManager();
  }

  @Override
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new JavaUmlCategoryManager();
  }

  @Override
  public @NotNull JavaUmlElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiagramVfsResolver<PsiElement> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public @NotNull DiagramExtras<PsiElement> getExtras() {
    return myExtras;
  }

  @Override
  public AnAction @NotNull [] getCreateNewActions() {
    // Each call returns fresh action instances. New top-level classes can be interfaces or
    // records.
    return new AnAction[]{new NewJavaInterface(), new NewJavaRecord()};
  }

  @Override
  public AnAction @NotNull [] getCreateNewNodeElementActions() {
    // Members added to a selected class node can be fields or methods.
    return new AnAction[]{new NewJavaField(), new NewJavaMethod()};
  }

  @Override
  public @NotNull DiagramRelationshipManager<PsiElement> getRelationshipManager() {
    return myRelationshipManager;
  }
}
