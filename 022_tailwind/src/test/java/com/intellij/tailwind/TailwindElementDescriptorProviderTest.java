/*
 * Checks the CSS descriptor provider that the loaded plugins register for Tailwind. It must accept
 * the @apply and @tailwind at-rules by name and no others tested. It must describe theme() as a
 * function taking exactly one value, and give no descriptor for screen.
 */
package com.intellij.tailwind;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TailwindElementDescriptorProviderTest {
  private final CssElementDescriptorProvider provider;

  TailwindElementDescriptorProviderTest() {
    PluginManagerCore.loadPlugins();
    // Takes the provider from the extension point instead of constructing it, after loadPlugins
    // has run. If no registered extension is a TailwindElementDescriptorProvider, orElseThrow
    // fails every test here.
    provider = new ExtensionPointName<CssElementDescriptorProvider>("com.intellij.css.elementDescriptorProvider").getExtensionList().stream()
      .filter(TailwindElementDescriptorProvider.class::isInstance).findFirst().orElseThrow();
  }

  @Test
  void tailwindAtRulesAreKnown() {
    assertTrue(provider.skipUnknownAtRuleCheck(atRule("@apply")));
    assertTrue(provider.skipUnknownAtRuleCheck(atRule("@tailwind")));
    assertFalse(provider.skipUnknownAtRuleCheck(atRule("@media")));
    // The name must keep its leading at sign: the bare word apply does not count as a Tailwind
    // rule.
    assertFalse(provider.skipUnknownAtRuleCheck(atRule("apply")));
  }

  @Test
  void themeTakesOneString() {
    List<CssFunctionDescriptor> descriptors = new ArrayList<>(provider.findFunctionDescriptors("theme", null));
    assertEquals(1, descriptors.size());
    assertEquals("theme", descriptors.get(0).getName());
    assertEquals(1, descriptors.get(0).getValueDescriptor().getMinOccur());
    assertEquals(1, descriptors.get(0).getValueDescriptor().getMaxOccur());
    assertTrue(provider.findFunctionDescriptors("screen", null).isEmpty());
  }

  /**
   * A bare at-rule whose name and text are both the given string, with a null node and parent, so
   * these checks rest on the name and text alone.
   */
  private static CssAtRule atRule(String name) {
    return new CssAtRule() {
      public String getName() { return name; }
      public ASTNode getNode() { return null; }
      public String getText() { return name; }
      public PsiElement getParent() { return null; }
    };
  }
}
