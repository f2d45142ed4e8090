/*
 * Each .php file is parsed and walked once. Every call to an invoking function of a hook type adds
 * a key made of the hook name and that type, with no value, so the index only tells which files
 * mention a key. Keys are stored as two UTF strings, name then type, and read back in the same
 * order.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Indexes PHP files by the hooks they invoke (do_action, apply_filters, ...), so that the files invoking a hook are
 * found without reading every file.
 */
public class WPHooksIndex extends FileBasedIndexExtension<WPHook, Void> {
  public static final ID<WPHook, Void> KEY = ID.create("php.wordpress.hooks");

  @Override
  public @NotNull ID<WPHook, Void> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<WPHook, Void, FileContent> getIndexer() {
    return inputData -> {
      // The map collapses repeats: two do_action('init') calls give one key, while
      // do_action('init') and apply_filters('init') give two, as their types differ.
      Map<WPHook, Void> hooks = new HashMap<>();
      PsiFile file = inputData.getPsiFile();
      file.accept(new PhpRecursiveElementVisitor() {
        @Override
        public void visitPhpFunctionCall(FunctionReference reference) {
          // The super call keeps the walk going into the call itself, so hooks invoked inside
          // another call's arguments are indexed too.
          super.visitPhpFunctionCall(reference);
          WPHookType type = WPHookType.findByInvocationMethod(reference.getName());
          // Not strict, so a non-literal first argument such as $tag is indexed under its source
          // text "$tag".
          WPHookName name = type == null ? null : WPHookUtils.getHookNameFromInvocation(reference, false);
          if (name != null) {
            hooks.put(new WPHook(name, type), null);
          }
        }
      });
      return hooks;
    };
  }

  @Override
  public @NotNull KeyDescriptor<WPHook> getKeyDescriptor() {
    return new KeyDescriptor<>() {
      @Override
      public void save(@NotNull DataOutput out, WPHook value) throws IOException {
        // writeUTF accepts at most 65535 encoded bytes per string; read must take the name and
        // then the type, in this same order.
        out.writeUTF(value.getName().getName());
        out.writeUTF(value.getType().name());
      }

      @Override
      public WPHook read(@NotNull DataInput in) throws IOException {
        WPHookName name = new WPHookName(in.readUTF());
        // valueOf uses the enum constant's name, so renaming a WPHookType constant makes stored
        // keys fail to read until the version changes.
        return new WPHook(name, WPHookType.valueOf(in.readUTF()));
      }
    };
  }

  @Override
  public @NotNull DataExternalizer<Void> getValueExternalizer() {
    // Values are always null, so nothing is written and read gives null back.
    return new DataExternalizer<>() {
      @Override
      public void save(@NotNull DataOutput out, Void value) {
      }

      @Override
      public Void read(@NotNull DataInput in) {
        return null;
      }
    };
  }

  @Override
  public int getVersion() {
    // The number the platform compares with the stored index; raising it drops old data and
    // indexes again after a change of format or indexer.
    return 1;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    // The extension check ignores case, so "Index.PHP" is indexed as well.
    return file -> file.getName().toLowerCase().endsWith(".php");
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
