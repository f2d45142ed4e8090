/*
 * Holds the nodes and edges of a Java module dependency diagram. The modules the diagram starts
 * from are kept as smart pointers keyed by module name. Each refresh rebuilds both sets by
 * following requires clauses outward from those modules. Every node and edge the refresh finds
 * goes in, and each edge runs from the required module to the module that requires it. The
 * synchronized methods share this object's monitor, so a rebuild does not interleave with reads of
 * the sets.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiJavaModule;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiRequiresStatement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JigsawUmlDataModel extends DiagramDataModel<PsiJavaModule> {
    private static final Logger LOG = Logger.getInstance(JigsawUmlDataModel.class);

    private final Set<JigsawUmlNode> myNodes = new HashSet<>();
    private final Set<JigsawUmlEdge> myEdges = new HashSet<>();
    /**
     * Smart pointers are resolved again at each refresh, so a starting module survives reparsing,
     * and one whose element is gone is skipped. Keying by name keeps only the first module stored
     * for any one name.
     */
    private final Map<String, SmartPsiElementPointer<PsiJavaModule>> myInitialElements = new HashMap<>();

    JigsawUmlDataModel(@NotNull Project project, @Nullable PsiJavaModule element) {
        super(project, JigsawUmlProvider.getInstance());
        if (element != null) {
            // With no element the map stays empty, so a refresh yields an empty diagram until
            // addElement supplies a module.
            myInitialElements.put(element.getName(), createPointer(element));
        }
    }

    @Override
    public synchronized @NotNull Collection<? extends DiagramNode<PsiJavaModule>> getNodes() {
        return myNodes;
    }

    @Override
    public @NotNull synchronized Collection<? extends DiagramEdge<PsiJavaModule>> getEdges() {
        return myEdges;
    }

    @Override
    public @NotNull String getNodeName(@NotNull DiagramNode<PsiJavaModule> n) {
        return n.getIdentifyingElement().getName();
    }

    @Override
    public synchronized @Nullable DiagramNode<PsiJavaModule> addElement(PsiJavaModule element) {
        if (element == null) return null;
        // computeIfAbsent leaves an existing entry of the same name untouched. The node returned
        // here is not put in myNodes, so it reaches getNodes only after the next refresh walks
        // from the stored pointers.
        myInitialElements.computeIfAbsent(element.getName(), name -> createPointer(element));
        return new JigsawUmlNode(element, (JigsawUmlProvider)getBuilder().getProvider());
    }

    private @NotNull SmartPsiElementPointer<PsiJavaModule> createPointer(@NotNull PsiJavaModule element) {
        return SmartPointerManager.getInstance(getProject()).createSmartPsiElementPointer(element);
    }

    @Override
    public void refreshDataModel() {
        updateDataModel();
    }

    /**
     * Both sets are cleared first and fully rebuilt, so modules that are no longer reachable drop
     * out of the diagram.
     */
    private synchronized void updateDataModel() {
        myNodes.clear();
        myEdges.clear();

        JigsawUmlProvider umlProvider = (JigsawUmlProvider)getBuilder().getProvider();
        // A set serves as the work queue. The visiting order is arbitrary, but the result is the
        // same reachable graph either way.
        Set<PsiJavaModule> pendingModulesQueue = new HashSet<>();
        for (SmartPsiElementPointer<PsiJavaModule> psiElementPointer : myInitialElements.values()) {
            ContainerUtil.addIfNotNull(pendingModulesQueue, psiElementPointer.getElement());
        }

        Map<PsiJavaModule, JigsawUmlNode> usedModules = new HashMap<>();
        while (!pendingModulesQueue.isEmpty()) {
            Iterator<PsiJavaModule> it = pendingModulesQueue.iterator();
            LOG.assertTrue(it.hasNext(), "next pending module");
            PsiJavaModule javaModule = it.next();
            it.remove();
            // A node made earlier, when this module was first seen as a dependency, is reused, so
            // each module gets exactly one node.
            JigsawUmlNode toNode = usedModules.computeIfAbsent(javaModule, e -> new JigsawUmlNode(e, umlProvider));
            Map<PsiJavaModule, DiagramRelationshipInfo> requiredModules = getRequiredModules(javaModule);
            for (Map.Entry<PsiJavaModule, DiagramRelationshipInfo> requiredModule : requiredModules.entrySet()) {
                // The lambda runs only for modules not yet in usedModules, so each module is
                // queued at most once and cycles end. For example, with A requiring B and B
                // requiring A, visiting A queues B. Visiting B finds A already known and queues
                // nothing, leaving edges B to A and A to B.
                JigsawUmlNode fromNode = usedModules.computeIfAbsent(requiredModule.getKey(), e -> {
                    pendingModulesQueue.add(e);
                    return new JigsawUmlNode(e, umlProvider);
                });
                // The edge goes from the required module's node to the requiring module's node,
                // labelled with the kind of requires.
                myEdges.add(new JigsawUmlEdge(fromNode, toNode, requiredModule.getValue()));
            }
        }
        myNodes.addAll(usedModules.values());
    }

    /**
     * The diagram is judged stale through the project-wide PSI modification tracker, not a tracker
     * of its own.
     */
    @Override
    public @NotNull ModificationTracker getModificationTracker() {
        //noinspection ConstantConditions
        return PsiManager.getInstance(getProject()).getModificationTracker();
    }

    @Override
    public void dispose() {
    }

    /**
     * Requires clauses that do not resolve are dropped. If two clauses resolve to the same module,
     * the later clause's relationship replaces the earlier one.
     */
    private static @NotNull Map<PsiJavaModule, DiagramRelationshipInfo> getRequiredModules(@NotNull PsiJavaModule javaModule) {
        Map<PsiJavaModule, DiagramRelationshipInfo> result = new HashMap<>();
        for (PsiRequiresStatement requiresStatement : javaModule.getRequires()) {
            PsiJavaModule resolved = requiresStatement.resolve();
            if (resolved != null) {
                // The transitive and static modifiers together pick which of the relationship
                // kinds the edge gets.
                DiagramRelationshipInfo relationship =
                  JigsawUmlRelationships.getRelationship(requiresStatement.hasModifierProperty(PsiModifier.TRANSITIVE),
                                                         requiresStatement.hasModifierProperty(PsiModifier.STATIC));
                result.put(resolved, relationship);
            }
        }
        return result;
    }
}
