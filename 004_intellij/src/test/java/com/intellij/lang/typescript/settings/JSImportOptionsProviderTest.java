/*
 * Checks the JavaScript auto-import settings panel contributed through AutoImportOptionsProvider:
 * the three TypeScript sub-options follow the TypeScript checkbox in being enabled, and reset,
 * isModified and apply move values between the checkboxes and JSApplicationSettings.
 */
package com.intellij.lang.typescript.settings;

import com.intellij.application.options.editor.AutoImportOptionsProvider;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.mock.MockProject;
import com.intellij.util.ui.UIUtil;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JSImportOptionsProviderTest {
  @Test
  void typeScriptSubOptionsFollowTheTypeScriptBox() throws Exception {
    PluginManagerCore.loadPlugins();
    // The provider is picked from the extension list by class; orElseThrow fails the test if none
    // is registered.
    AutoImportOptionsProvider provider = AutoImportOptionsProvider.EP_NAME.getExtensionList(new MockProject()).stream()
      .filter(p -> p instanceof JSImportOptionsProvider).findFirst().orElseThrow();
    JSApplicationSettings settings = JSApplicationSettings.getInstance();
    settings.setUseTypeScriptAutoImport(false);
    settings.setAddUnambiguousImportsOnTheFly(true);

    JComponent panel = provider.createComponent();
    provider.reset();
    List<JCheckBox> boxes = UIUtil.uiTraverser(panel).filter(JCheckBox.class).toList();
    // Checkboxes come in traversal order: index 1 is the TypeScript box and 2 to 4 its
    // sub-options.
    assertEquals(5, boxes.size());
    JCheckBox typeScript = boxes.get(1);
    List<JCheckBox> subOptions = boxes.subList(2, 5);
    assertFalse(typeScript.isSelected());
    // The third sub-option shows the add-unambiguous-imports-on-the-fly setting set to true just
    // above.
    assertTrue(subOptions.get(2).isSelected());
    assertTrue(subOptions.stream().noneMatch(JComponent::isEnabled));
    assertFalse(provider.isModified());

    typeScript.setSelected(true);
    assertTrue(subOptions.stream().allMatch(JComponent::isEnabled));
    // Clearing the second sub-option ends as isShowAutoImportPopup false once applied.
    subOptions.get(1).setSelected(false);
    assertTrue(provider.isModified());
    provider.apply();
    assertTrue(settings.isUseTypeScriptAutoImport());
    assertFalse(settings.isShowAutoImportPopup());

    settings.setUseTypeScriptAutoImport(false);
    provider.reset();
    assertFalse(typeScript.isSelected());
    assertTrue(subOptions.stream().noneMatch(JComponent::isEnabled));
  }
}
