/*
 * Presents one UML diagram editor for a file that forwards almost every call to whichever editor
 * is current. A placeholder editor, built for the file in the constructor, serves until
 * setDelegate installs the real editor. Any diagram state given to the placeholder before that
 * moment is replayed into the new editor. Swapping, validity checks and disposal share one lock so
 * they cannot interleave. After dispose, calls that go through getDelegate throw
 * AlreadyDisposedException.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.PossiblyDumbAware;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.AlreadyDisposedException;

import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JComponent;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ThreadSafe
public final class DelegatingDiagramFileEditor extends UserDataHolderBase implements DiagramFileEditor, PossiblyDumbAware
{

   /**
    * Fallback used whenever myDelegate is null. It exists for the whole life of this object and is
    * disposed only in dispose.
    */
   @NotNull
   private final DiagramFileEditor myDumbDelegate;

   /**
    * Volatile so that getDelegate, which reads it without the lock, sees the editor most recently
    * set by setDelegate. It is null before the first setDelegate and again after dispose.
    */
   @Nullable
   private volatile DiagramFileEditor myDelegate;

   /**
    * Written under myLock but read without it in getDelegate, so volatile makes the flag visible
    * to those unlocked reads.
    */
   private volatile boolean myIsDisposed;

   /**
    * Guards setDelegate, isValid and dispose, so a swap or validity check never overlaps disposal.
    */
   @NotNull
   private final Object myLock = new Object();

   DelegatingDiagramFileEditor(@NotNull VirtualFile file)
   {
      super();
      myDumbDelegate = new DumbDiagramFileEditor(file);
   }

   /**
    * Fails with AlreadyDisposedException after dispose, because it reads the current editor
    * through getDelegate. On a second call the current editor is no longer the placeholder, so the
    * new editor receives setUmlState(null).
    */
   public void setDelegate(@NotNull DiagramFileEditor delegate)
   {
      synchronized (myLock)
      {
         final DiagramFileEditor oldDelegate = getDelegate();
         // carry over the state that was requested while only the dumb editor was active
         delegate.setUmlState(oldDelegate instanceof DumbDiagramFileEditor ? ((DumbDiagramFileEditor) oldDelegate).getLastUmlStateWeWereAskedToSet() : null);
         // Published only after setUmlState, so a thread reading the volatile field never gets the
         // new editor before the carried-over state is applied.
         myDelegate = delegate;
      }
   }

   @NotNull
   private DiagramFileEditor getDelegate()
   {
      // Checked before the delegate is read, so a disposed instance fails here rather than
      // reaching a disposed editor.
      if (myIsDisposed)
      {
         throw new AlreadyDisposedException("DelegatingDiagramFileEditor has been already disposed");
      }
      final DiagramFileEditor delegate = myDelegate;
      // Example: before setDelegate, myDelegate is null and the placeholder answers; after
      // setDelegate(real), real answers.
      final DiagramFileEditor result = delegate != null ? delegate : myDumbDelegate;
      return result;
   }

   @Nullable
   @Override
   public Object getData(@NotNull @NonNls String dataId)
   {
      return getDelegate().getData(dataId);
   }

   @NotNull
   @Override
   public JComponent getComponent()
   {
      final JComponent component = getDelegate().getComponent();
      return component;
   }

   @Nullable
   @Override
   public JComponent getPreferredFocusedComponent()
   {
      return getDelegate().getPreferredFocusedComponent();
   }

   @NotNull
   @NonNls
   @Override
   public String getName()
   {
      // Answered locally, so it still works after dispose.
      return "UML";
   }

   @Override
   public void setState(@NotNull FileEditorState state)
   {
      getDelegate().setState(state);
   }

   @Override
   public boolean isModified()
   {
      return getDelegate().isModified();
   }

   @Override
   public boolean isValid()
   {
      synchronized (myLock)
      {
         // The flag is tested first and the lock blocks dispose, so a disposed editor reports
         // false instead of throwing.
         return !myIsDisposed && getDelegate().isValid();
      }
   }

   @Override
   public void addPropertyChangeListener(@NotNull PropertyChangeListener listener)
   {
      // Listeners added before setDelegate go to the placeholder, which ignores them, and they are
      // not moved to the later editor.
      getDelegate().addPropertyChangeListener(listener);
   }

   @Override
   public void removePropertyChangeListener(@NotNull PropertyChangeListener listener)
   {
      getDelegate().removePropertyChangeListener(listener);
   }

   @Nullable
   @Override
   public FileEditorLocation getCurrentLocation()
   {
      return getDelegate().getCurrentLocation();
   }

   @NotNull
   @Override
   public Collection<DocumentReference> getDocumentReferences()
   {
      final Collection documentReferences = getDelegate().getDocumentReferences();
      return documentReferences;
   }

   @Override
   public void dispose()
   {
      synchronized (myLock)
      {
         // Set first, so any concurrent call that reaches getDelegate afterwards throws rather
         // than using an editor being torn down.
         myIsDisposed = true;
         final DiagramFileEditor delegate = myDelegate;
         if (delegate != null)
         {
            Disposer.dispose(delegate);
            myDelegate = null;
         }
         // The placeholder is disposed whether or not a real editor was ever installed.
         Disposer.dispose(myDumbDelegate);
      }
   }

   @Override
   public boolean isInitialized()
   {
      return getDelegate().isInitialized();
   }

   @Override
   public boolean isEditable()
   {
      return getDelegate().isEditable();
   }

   @NotNull
   @Override
   public VirtualFile getOriginalVirtualFile()
   {
      final VirtualFile originalVirtualFile = getDelegate().getOriginalVirtualFile();
      return originalVirtualFile;
   }

   @Nullable
   @Override
   public Object getOriginalElement()
   {
      return getDelegate().getOriginalElement();
   }

   @Nullable
   @Override
   public DiagramBuilder getBuilder()
   {
      return getDelegate().getBuilder();
   }

   @Override
   public void setUmlState(@Nullable DiagramState editorState)
   {
      // Before setDelegate this only records the state in the placeholder; setDelegate later hands
      // it to the real editor.
      getDelegate().setUmlState(editorState);
   }
}
