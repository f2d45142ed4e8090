package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Contains the main singleton instances of IntelliJ icon resources.
 */
public final class DrupalIcons
{

    /**
     * The default Drupal logo icon.
     */
    public static final @NotNull Icon Drupal = load ( "icons/drupal.svg", -5463015070019664274L, 0 );

    /**
     * The hooks implemented by a module.
     */
    public static final @NotNull Icon ImplementedHook = load ( "icons/implementedHook.svg",
            -8696593392980602231L,
            2 );

    /**
     * The hooks being implemented by a module.
     */
    public static final @NotNull Icon ImplementingHook = load ( "icons/implementingHook.svg",
            6265741412045228680L,
            2 );

    /**
     * A default convenience loading function for DrupalIcons.
     *
     * @param path      The file to load.
     * @param cacheSeed The cache key to be used with load.
     * @param flags     The flags value to be used with load.
     * @return The loaded icon.
     */
    private static @NotNull Icon load ( @NotNull final String path, final long cacheSeed,
            final int flags )
    {

        // The icon is resolved through this class's own class loader, so the path must name a
        // resource packaged with the plugin. The seed and flags are passed through unchanged; each
        // icon constant supplies its own seed, which keys the rasterized cache entry for that
        // path.
        final Icon icon = IconManager.getInstance ().loadRasterizedIcon ( path,
                DrupalIcons.class.getClassLoader (), cacheSeed, flags );

        // Fields are initialized in declaration order when the class loads, so each constant is
        // loaded once and shared.
        return icon;
    }
}
