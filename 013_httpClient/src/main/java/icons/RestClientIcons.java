package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icons of the HTTP client; the art is not in the repository, so each is a blank placeholder. */
public final class RestClientIcons {
  private static Icon load(String path) {
    // Paths are resolved against this class's resources through the IDE icon manager.
    return IconManager.getInstance().getIcon(path, RestClientIcons.class);
  }

  public static final Icon Http_requests_run_configuration = load("/icons/http_requests_run_configuration.svg");
}
