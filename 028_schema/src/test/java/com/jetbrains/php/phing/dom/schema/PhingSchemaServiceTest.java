/*
 * Tests PhingSchemaService: getSchema reads the bundled schema once and returns the same object
 * afterwards. When resources under schemas/ cannot be found, the service logs "Schema is lost."
 * and getSchema fails with a NullPointerException. For that case, a child class loader defines its
 * own copy of the service's package from the same class location and hides those resources, while
 * a java.util.logging handler collects the records.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.ide.plugins.PluginManagerCore;
import org.junit.jupiter.api.BeforeAll;
import com.intellij.mock.MockProject;
import org.junit.jupiter.api.Test;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class PhingSchemaServiceTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void schemaIsReadFromTheResourceOnce() {
    PhingSchemaService service = PhingSchemaService.getInstance(new MockProject());
    PhingSchema schema = service.getSchema();
    // The copy task's attribute names appear in the order the schema lists them.
    assertEquals(List.of("file", "tofile", "todir", "overwrite"), schema.getTasks().get("copy"));
    // The same instance comes back, so the schema is kept after the first read.
    assertSame(schema, service.getSchema());
  }

  @Test
  void missingSchemaIsLoggedAndFails() throws Exception {
    List<String> logged = new ArrayList<>();
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        logged.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    // The handler goes on the logger named "#" plus the class name; the copied class has that same
    // name, so its records arrive there as well.
    Logger.getLogger("#" + PhingSchemaService.class.getName()).addHandler(handler);
    URL classes = PhingSchemaService.class.getProtectionDomain().getCodeSource().getLocation();
    try (URLClassLoader withoutSchema = new URLClassLoader(new URL[]{classes}, getClass().getClassLoader()) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Classes outside the service's package go to the parent, while those inside are defined
        // by this loader from the class location, so resource lookups of the copy go through this
        // loader.
        if (!name.startsWith(PhingSchemaService.class.getPackageName())) return super.loadClass(name, resolve);
        // findLoadedClass under the class-loading lock returns a class already defined here,
        // because defining the same name twice in one loader throws LinkageError.
        synchronized (getClassLoadingLock(name)) {
          Class<?> loaded = findLoadedClass(name);
          return loaded != null ? loaded : findClass(name);
        }
      }

      @Override
      public URL getResource(String name) {
        // Hides every resource whose path starts with "schemas/".
        return name.startsWith("schemas/") ? null : super.getResource(name);
      }
    }) {
      Class<?> serviceClass = withoutSchema.loadClass(PhingSchemaService.class.getName());
      // the service class of a loader that cannot see the schema; the host's containers know only the plug-in's own class
      Object service = serviceClass.getConstructor().newInstance();
      // Reflection wraps the exception thrown by getSchema in InvocationTargetException, and the
      // NullPointerException is its cause.
      InvocationTargetException e =
        assertThrows(InvocationTargetException.class, () -> serviceClass.getMethod("getSchema").invoke(service));
      assertInstanceOf(NullPointerException.class, e.getCause());
    }
    finally {
      // Removed in finally so that later tests do not add to this handler's list.
      Logger.getLogger("#" + PhingSchemaService.class.getName()).removeHandler(handler);
    }
    // Exactly one message was logged, the one for the schema that could not be found.
    assertEquals(List.of("Schema is lost."), logged);
  }
}
