/*
 * Chooses diagram colors for Java module nodes and dependency edges. Automatic modules, seen as
 * LightJavaModule elements, get their own header background. Edges for the two transitive requires
 * kinds get their own line color. Every other node and edge keeps the base class's color.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.psi.impl.light.LightJavaModule;
import com.intellij.ui.JBColor;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

class JigsawUmlColorManager extends DiagramColorManagerBase {
    /**
     * Each JBColor holds a light-theme color first and a dark-theme color second, and the one
     * shown follows the current IDE theme.
     */
    private static final JBColor AUTOMATIC_MODULE = new JBColor(new Color(0xf5faff), new Color(0x3c465a));
    private static final JBColor TRANSITIVE_RELATIONSHIP = new JBColor(new Color(0x6082ba), new Color(0x4879a5));


    @Override
    public @NotNull Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode node, Object element) {
        if (element instanceof LightJavaModule) {
            return AUTOMATIC_MODULE;
        }
        return super.getNodeHeaderBackground(builder, node, element);
    }

    @Override
    public @NotNull Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
        if (edge != null) {
            DiagramRelationshipInfo relationship = edge.getRelationship();
            // Plain transitive and static transitive requires share one color, while plain and
            // static-only requires fall through to the default.
            if (JigsawUmlRelationships.REQUIRES_TRANSITIVE.equals(relationship) ||
                JigsawUmlRelationships.REQUIRES_STATIC_TRANSITIVE.equals(relationship)) {
                return TRANSITIVE_RELATIONSHIP;
            }
        }

        return super.getEdgeColor(builder, edge);
    }
}
