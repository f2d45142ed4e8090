package com.intellij.database.run.actions;

import com.intellij.openapi.actionSystem.AnAction;

/** A toolbar action of the database results and settings views, shown as its icon and text side by side. */
public abstract class AlignedIconWithTextAction extends AnAction {
}
