package com.intellij.uml.java.actions;

import com.intellij.diagram.actions.DiagramAddElementAction;

/** Adds the classes and packages of the context to a Java class diagram. */
public class JavaAddElementAction extends DiagramAddElementAction {
}
