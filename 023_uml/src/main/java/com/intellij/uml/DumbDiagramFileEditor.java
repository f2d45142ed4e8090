/*
 * Stands in for a UML diagram editor while no real one exists: it shows an empty panel and reports
 * itself valid, initialized, unmodified and read-only. It ignores editor state, listeners and
 * disposal. Its one changing value is the last diagram state given to setUmlState, which the
 * delegating editor reads back when it installs the real editor. The builder and the original
 * element come from the file itself, and only when that file is a UmlVirtualFile.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.panels.OpaquePanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ThreadSafe
public final class DumbDiagramFileEditor extends UserDataHolderBase implements DiagramFileEditor, DumbAware
{
   @NotNull
   @NonNls
   private static final String NAME = "UML";

   @NotNull
   private final VirtualFile myFile;

   @NotNull
   private final JComponent myComponent;

   /**
    * Volatile because setUmlState writes it and the delegating editor may read it on another
    * thread. Each call overwrites it, so only the latest state is kept, and it stays null until a
    * non-null state arrives.
    */
   @Nullable
   private volatile DiagramState myLastState;

   @Nullable
   public DiagramState getLastUmlStateWeWereAskedToSet()
   {
      return myLastState;
   }

   public DumbDiagramFileEditor(@NotNull VirtualFile file)
   {
      super();
      myFile = file;
      // One empty BorderLayout panel, made per instance, is returned both as the component and as
      // the focus target.
      myComponent = new OpaquePanel(new BorderLayout());
   }

   @Nullable
   @Override
   public Object getData(@NotNull @NonNls String dataId)
   {
      // Returns no data for any id.
      return null;
   }

   @NotNull
   @Override
   public JComponent getComponent()
   {
      return myComponent;
   }

   @NotNull
   @Override
   public JComponent getPreferredFocusedComponent()
   {
      return myComponent;
   }

   @NotNull
   @NonNls
   @Override
   public String getName()
   {
      return NAME;
   }

   @Override
   public void setState(@NotNull FileEditorState state)
   {
   }

   @Override
   public boolean isModified()
   {
      return false;
   }

   @Override
   public boolean isValid()
   {
      return true;
   }

   @Override
   public void addPropertyChangeListener(@NotNull PropertyChangeListener listener)
   {
   }

   @Override
   public void removePropertyChangeListener(@NotNull PropertyChangeListener listener)
   {
   }

   @Nullable
   @Override
   public FileEditorLocation getCurrentLocation()
   {
      return null;
   }

   @NotNull
   @Override
   public Collection<DocumentReference> getDocumentReferences()
   {
      final List list = Collections.emptyList();
      return list;
   }

   @Override
   public void dispose()
   {
   }

   @Override
   public boolean isInitialized()
   {
      // Reports initialized at once, since there is nothing to load.
      return true;
   }

   @Override
   public boolean isEditable()
   {
      return false;
   }

   @NotNull
   @Override
   public VirtualFile getOriginalVirtualFile()
   {
      return myFile;
   }

   @Nullable
   @Override
   public Object getOriginalElement()
   {
      // Yields null whenever getBuilder does, so non-UML files give no original element.
      final DiagramBuilder builder = getBuilder();
      return builder != null ? builder.getDataModel().getOriginalElement() : null;
   }

   @Nullable
   @Override
   public DiagramBuilder getBuilder()
   {
      // Only a UmlVirtualFile carries a builder; any other file gives null.
      return myFile instanceof UmlVirtualFileSystem.UmlVirtualFile ? ((UmlVirtualFileSystem.UmlVirtualFile) myFile).getBuilder() : null;
   }

   @Override
   public void setUmlState(@Nullable DiagramState editorState)
   {
      // Stored only, not applied; it has no effect on the empty panel.
      myLastState = editorState;
   }
}
