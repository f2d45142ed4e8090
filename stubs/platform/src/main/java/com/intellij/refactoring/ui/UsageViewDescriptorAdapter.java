// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.ui;

import com.intellij.usageView.UsageViewDescriptor;

/** A usage view descriptor that says only what it is given. */
public abstract class UsageViewDescriptorAdapter implements UsageViewDescriptor {
}
