package icons;

import com.intellij.ui.IconManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DrupalIconsTest {
  @Test
  void eachIconIsLoadedFromItsOwnPath() {
    assertEquals("icons/drupal.svg", ((IconManager.PlaceholderIcon)DrupalIcons.Drupal).getPath());
    assertEquals("icons/implementedHook.svg", ((IconManager.PlaceholderIcon)DrupalIcons.ImplementedHook).getPath());
    assertEquals("icons/implementingHook.svg", ((IconManager.PlaceholderIcon)DrupalIcons.ImplementingHook).getPath());
  }
}
