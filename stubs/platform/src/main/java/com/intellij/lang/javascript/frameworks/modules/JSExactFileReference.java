// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.frameworks.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Resolves the main file of an npm package. */
public final class JSExactFileReference {
  private JSExactFileReference() {
  }

  /** Which package.json fields name the main file, and which files stand for it when none does. */
  public interface NpmPackageProcessor {
    String[] getPackageJsonFields();

    String[] getDefaultFileNames();
  }

  /** The main file of the package in the folder: the first field of its package.json that names a file, else a default file. */
  public static VirtualFile resolveForNpmPackages(VirtualFile packageDir, NpmPackageProcessor processor) {
    VirtualFile packageJson = packageDir.findChild("package.json");
    if (packageJson != null) {
      try {
        JsonElement json = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
        if (json.isJsonObject()) {
          JsonObject object = json.getAsJsonObject();
          for (String field : processor.getPackageJsonFields()) {
            if (object.has(field) && object.get(field).isJsonPrimitive()) {
              VirtualFile file = packageDir.findFileByRelativePath(object.get(field).getAsString());
              if (file != null && !file.isDirectory()) return file;
            }
          }
        }
      }
      catch (IOException | RuntimeException ignored) {
        // a package.json that cannot be read names no main file
      }
    }
    for (String name : processor.getDefaultFileNames()) {
      VirtualFile file = packageDir.findChild(name);
      if (file != null) return file;
    }
    return null;
  }
}
