/*
 * Locates Java module descriptors from an action's data context and supplies the names, tooltips
 * and title styles that the diagram shows for them. The search tries the selected IDE modules and
 * their module dependencies first, then the selected files. If both of those find nothing but the
 * context held modules or files, it falls back to every module name in the project index. In
 * first-only mode each stage returns as soon as one descriptor is found, while the collecting mode
 * gathers every match.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.codeInsight.daemon.impl.analysis.JavaModuleGraphUtil;
import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaModule;
import com.intellij.psi.impl.PsiImplUtil;
import com.intellij.psi.impl.java.stubs.index.JavaModuleNameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JigsawUmlElementManager extends AbstractDiagramElementManager<PsiJavaModule> {

    JigsawUmlElementManager(@NotNull JigsawUmlProvider provider) {
        setUmlProvider(provider);
    }

    @Override
    public @Nullable PsiJavaModule findInDataContext(@NotNull DataContext context) {
        // Any one match is returned, since the result set is unordered.
        Collection<PsiJavaModule> javaModules = findJavaModulesInDataContext(context, true);
        return ContainerUtil.getFirstItem(javaModules);
    }

    @Override
    public @NotNull Collection<PsiJavaModule> findElementsInDataContext(@NotNull DataContext context) {
        return findJavaModulesInDataContext(context, false);
    }

    private static @NotNull Collection<PsiJavaModule> findJavaModulesInDataContext(DataContext context, boolean findFirst) {
        Project project = CommonDataKeys.PROJECT.getData(context);
        // Without a project in the context nothing can be resolved, so an empty set comes back.
        if (project == null) return Collections.emptySet();

        Set<PsiJavaModule> javaModules = new HashSet<>();
        Module[] selectedModules = LangDataKeys.MODULE_CONTEXT_ARRAY.getData(context);
        if (selectedModules != null) {
            for (Module module : selectedModules) {
                // The module's own descriptor is checked first. addJavaModuleDefinition returns
                // true only in first-only mode after a hit, which ends the search here.
                if (addJavaModuleDefinition(project, javaModules, module, findFirst)) return javaModules;
                // forEachModule keeps going while the callback returns true. Negating the result
                // therefore stops at the first dependency with a descriptor in first-only mode,
                // and visits every dependency module otherwise. The SDK and the module's own
                // sources are excluded.
                OrderEnumerator.orderEntries(module)
                               .withoutSdk()
                               .withoutModuleSourceEntries()
                               .forEachModule(dependentModule -> !addJavaModuleDefinition(project, javaModules, dependentModule, findFirst));
                // Stopping forEachModule does not leave this method, so a hit from the dependency
                // walk is checked here.
                if (findFirst && !javaModules.isEmpty()) return javaModules;
            }
        }

        VirtualFile[] virtualFiles = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(context);
        if (virtualFiles != null) {
            for (VirtualFile file : virtualFiles) {
                PsiJavaModule javaModule = findJavaModuleForVirtualFile(project, file);
                if (javaModule != null) {
                    javaModules.add(javaModule);
                    if (findFirst) return javaModules;
                }
            }
        }

        // The index scan runs only when the earlier stages came up empty and the context actually
        // held modules or files. A context with neither yields an empty set.
        if (javaModules.isEmpty() && (virtualFiles != null || selectedModules != null)) {
            GlobalSearchScope scope = ProjectScope.getProjectScope(project);
            JavaModuleNameIndex index = JavaModuleNameIndex.getInstance();
            // All module names in the index are visited, and in first-only mode the scan returns
            // after the first name with matches in project scope.
            for (String key : index.getAllKeys(project)) {
                javaModules.addAll(index.get(key, project, scope));
                if (findFirst && !javaModules.isEmpty()) {
                    return javaModules;
                }
            }
        }

        return javaModules;
    }

    private static boolean addJavaModuleDefinition(@NotNull Project project, @NotNull Set<PsiJavaModule> javaModules, @NotNull Module module, boolean findFirst) {
        // Passing false leaves test roots out, and only the first remaining source root is used to
        // find the descriptor.
        VirtualFile[] sourceRoots = ModuleRootManager.getInstance(module).getSourceRoots(false);
        if (sourceRoots.length != 0) {
            PsiJavaModule javaModule = findJavaModuleForVirtualFile(project, sourceRoots[0]);
            if (javaModule != null) {
                javaModules.add(javaModule);
                // In collecting mode a hit still returns false, so callers keep looking at further
                // modules.
                if (findFirst) return true;
            }
        }
        return false;
    }

    private static @Nullable PsiJavaModule findJavaModuleForVirtualFile(@NotNull Project project, @Nullable VirtualFile virtualFile) {
        // The file may be null. It resolves to a PSI file or directory, and the descriptor lookup
        // then runs from that element.
        PsiElement psiElement = PsiUtilCore.findFileSystemItem(project, virtualFile);
        return JavaModuleGraphUtil.findDescriptorByElement(psiElement);
    }

    @Override
    public boolean isAcceptableAsNode(@Nullable Object element) {
        // A PSI element that is not a module still counts as a node if a module descriptor can be
        // found for it.
        return element instanceof PsiJavaModule ||
               element instanceof PsiElement && JavaModuleGraphUtil.findDescriptorByElement((PsiElement)element) != null;
    }

    @Override
    public @Nullable String getElementTitle(PsiJavaModule element) {
        return element.getName();
    }

    @Override
    public @Nullable SimpleColoredText getItemName(@Nullable Object element, @NotNull DiagramState presentation) {
        // Elements other than modules have no item name and give null.
        return element instanceof PsiJavaModule ? new SimpleColoredText(((PsiJavaModule)element).getName(), DEFAULT_TITLE_ATTR) : null;
    }

    @Override
    public @Nullable
    @Nls String getNodeTooltip(PsiJavaModule element) {
        return element.getName();
    }

    @Override
    public @Nullable String getEditorTitle(PsiJavaModule element, @NotNull DiagramState presentation, @NotNull Collection<PsiJavaModule> additionalElements) {
        // Every diagram of this kind gets the same bundle title, whatever element or extra
        // elements are passed.
        return DiagramBundle.message("uml.jigsaw.presentable.name");
    }

    @Override
    public int getTitleAttributes(PsiJavaModule element) {
        // Modules deprecated through an annotation show a struck-out title, and all others keep
        // the default attributes.
        return (PsiImplUtil.isDeprecatedByAnnotation(element)) ? SimpleTextAttributes.STYLE_STRIKEOUT : super.getTitleAttributes(element);
    }
}
