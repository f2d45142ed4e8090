// Stand-in of the host's database model engine, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.script.CompositeText;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * A schema model: a root, and under it a tree of elements held by families. A generated model of a dialect
 * extends this class; its full elements keep their properties in a light element (the delegate), which the
 * element's meta object creates.
 */
public abstract class BaseModel implements BasicModModel {
  private final ModelTextStorage myTextStorage;
  private long myModificationCount;

  protected BaseModel(@NotNull ModelTextStorage textStorage) {
    myTextStorage = textStorage;
  }

  public abstract @NotNull BasicMetaModel<?> getMetaModel();

  @Override
  public abstract @NotNull BasicModRoot getRoot();

  public @NotNull ModelTextStorage getTextStorage() {
    return myTextStorage;
  }

  /** Runs the writer, which sets the source texts of elements of the model. */
  public void writeSources(@NotNull Runnable writer) {
    writer.run();
  }

  /** Grows by one with every change of an element of the model. */
  public long getModificationCount() {
    return myModificationCount;
  }

  public static @NotNull String deduplicate(@NotNull String s) {
    return s.intern();
  }

  public static @Nullable String deduplicateNullable(@Nullable String s) {
    return s == null ? null : s.intern();
  }

  public static <T> @NotNull List<T> immutable(@Nullable List<? extends T> list) {
    return list == null || list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
  }

  public static <T> @NotNull Set<T> immutable(@Nullable Set<? extends T> set) {
    return set == null || set.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(set));
  }

  public static <K, V> @NotNull Map<K, V> immutable(@Nullable Map<? extends K, ? extends V> map) {
    return map == null || map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(map));
  }

  public static boolean eq(@Nullable Object a, @Nullable Object b) {
    return Objects.equals(a, b);
  }

  /** A database element that indexes the identified elements under it by their object id. */
  public interface DatabaseMixin {
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement);

    void unregisterIdentifiedElement(long objectId);

    @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);
  }

  /** What a meta object knows of an element's data: how a name-to-string map is read into an element. */
  public abstract static class DataExportImport<S, T> {
    public final BiConsumer<S, Map<String, String>> dataDeserializer;

    protected DataExportImport(@NotNull BiConsumer<S, Map<String, String>> dataDeserializer) {
      this.dataDeserializer = dataDeserializer;
    }
  }

  /** Properties of an element read with the meta object's properties, for the elements that do not write their own. */
  static void exportByMeta(@NotNull BasicModElement element, @NotNull NameValueConsumer<String> consumer) {
    BasicMetaObject<?> meta = element.getMetaObject();
    BasicMetaProperty<?>[] properties = meta.getProperties();
    Object[] defaults = meta.getDefaults();
    for (int i = 0; i < properties.length; i++) {
      Object value = properties[i].getValue(element);
      if (value != null && (defaults == null || i >= defaults.length || !Objects.equals(value, defaults[i]))) {
        consumer.accept(properties[i].getName(), properties[i].export(value));
      }
    }
  }

  /** An element that keeps its own properties: the delegate of a full element, or an element of its own. */
  public abstract static class LightBaseElement implements BasicModElement, BasicDataObject {
    /** Called by every setter before it writes; the stand-in model is never frozen. */
    protected void checkFrozen() {
    }

    @Override
    public @Nullable BasicModel getModel() {
      return null;
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return JBIterable.empty();
    }

    @Override
    public @Nullable BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public @Nullable ModFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void importProperties(@NotNull Map<String, String> properties) {
      ((BiConsumer)((DataExportImport)getMetaObject()).dataDeserializer).accept(this, properties);
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      exportByMeta(this, consumer);
    }

    private @Nullable CompositeText mySourceText;

    /** A light element keeps its source text itself: it has no model whose text storage would. */
    public @Nullable CompositeText getSourceText() {
      return mySourceText;
    }

    public void setSourceText(@Nullable CompositeText text) {
      checkFrozen();
      mySourceText = text;
    }

    @Override
    public String toString() {
      return getKind() + " " + getName();
    }
  }

  public abstract static class LightBaseRegularElement extends LightBaseElement {
  }

  public abstract static class LightBaseRoot extends LightBaseElement implements BasicModRoot {
    protected static @NotNull Dbms validateDbms(@NotNull Dbms dbms) {
      return Objects.requireNonNull(dbms, "dbms");
    }

    @Override
    public @NotNull String getName() {
      return "";
    }

    @Override
    public void setName(@NotNull String name) {
      throw new UnsupportedOperationException("A root has no name");
    }
  }

  /** An element of the model's tree; its properties are kept by its delegate. */
  public abstract static class BaseElement<T extends BasicModElement> implements BasicModElement {
    private final BaseFamily<?> myParentFamily;
    protected final T delegate;

    /** Without a delegate given, the element makes a light one with default properties from its meta object. */
    @SuppressWarnings("unchecked")
    protected BaseElement(@Nullable BaseFamily<?> parentFamily, @Nullable BasicDataObject delegate) {
      myParentFamily = parentFamily;
      this.delegate = delegate != null ? (T)delegate : (T)getMetaObject().createLight();
    }

    public @NotNull T getDelegate() {
      return delegate;
    }

    @Override
    public @Nullable BaseFamily<?> getParentFamily() {
      return myParentFamily;
    }

    /** The meta object of the element's kind among those of its parent's children. */
    @Override
    public @NotNull BasicMetaObject<?> getMetaObject() {
      BasicMetaObject<?> found = null;
      for (BasicMetaObject<?> child : ((BasicModElement)myParentFamily.owner).getMetaObject().getChildren()) {
        boolean ofClass = child.getElementClass().isInstance(this);
        if (child.kind == myParentFamily.kind && (found == null || ofClass) || found == null && ofClass) found = child;
      }
      if (found == null) throw new IllegalStateException("No meta object for " + myParentFamily);
      return found;
    }

    @Override
    public abstract @NotNull BaseModel getModel();

    /** Called before every change of the element's data. */
    protected void modifying(boolean structural) {
      getModel().myModificationCount++;
    }

    public @Nullable CompositeText getSourceText() {
      return getModel().getTextStorage().getText(this);
    }

    public void setSourceText(@Nullable CompositeText text) {
      modifying(false);
      getModel().getTextStorage().setText(this, text);
    }

    @Override
    public String toString() {
      return getKind() + " " + getName();
    }
  }

  public abstract static class BaseRoot<T extends BasicModRoot> extends BaseElement<T> implements BasicModRoot {
    private final BaseModel myModel;

    protected BaseRoot(@NotNull BaseModel model) {
      super(null, null);
      myModel = model;
    }

    @Override
    public @NotNull BaseModel getModel() {
      return myModel;
    }

    @Override
    public @Nullable BasicModElement getParent() {
      return null;
    }

    @Override
    public @Nullable BasicDatabase getDatabase() {
      return null;
    }

    @Override
    public @Nullable BasicSchema getSchema() {
      return null;
    }

    @Override
    public @NotNull String getName() {
      return "";
    }

    @Override
    public void setName(@NotNull String name) {
      throw new UnsupportedOperationException("A root has no name");
    }
  }

  public abstract static class BaseRegularElement<T extends BasicModElement> extends BaseElement<T> {
    protected BaseRegularElement(@NotNull BaseFamily<?> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull BaseFamily<?> getParentFamily() {
      return Objects.requireNonNull(super.getParentFamily());
    }

    @Override
    public @NotNull BaseModel getModel() {
      return ((BaseElement<?>)getParentFamily().owner).getModel();
    }

    @Override
    public @Nullable BasicElement getDasParent() {
      return getParent();
    }
  }

  /** The children of one kind of an element, in their order. */
  public static class BaseFamily<E extends BasicModElement> implements ModFamily<E> {
    public final BasicModElement owner;
    public final ObjectKind kind;
    private final BiFunction<BaseFamily<E>, BasicDataObject, E> myFactory;
    protected final List<E> myElements = new ArrayList<>();
    private final Set<E> mySyncPending = new LinkedHashSet<>();

    public BaseFamily(@NotNull BasicModElement owner, @NotNull ObjectKind kind,
                      @NotNull BiFunction<BaseFamily<E>, BasicDataObject, E> factory) {
      this.owner = owner;
      this.kind = kind;
      myFactory = factory;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return kind;
    }

    @Override
    public @NotNull BasicModElement getOwner() {
      return owner;
    }

    protected void modifying() {
      if (owner instanceof BaseElement<?> e) e.modifying(true);
    }

    @Override
    public @NotNull E createNewOne() {
      modifying();
      E element = myFactory.apply(this, null);
      myElements.add(element);
      added(element);
      return element;
    }

    protected void added(@NotNull E element) {
    }

    protected void removed(@NotNull E element) {
    }

    @Override
    public void remove(@NotNull E element) {
      modifying();
      if (myElements.remove(element)) {
        removed(element);
        unregisterIdentified(element);
      }
      mySyncPending.remove(element);
    }

    /** Takes the element and the elements under it out of their database's index of object ids. */
    private static void unregisterIdentified(@NotNull BasicModElement element) {
      if (element instanceof BasicIdentifiedElement identified && element.getDatabase() instanceof DatabaseMixin database &&
          database.findIdentifiedElement(identified.getObjectId()) == element) {
        database.unregisterIdentifiedElement(identified.getObjectId());
      }
      for (BasicModElement child : element.getChildren()) unregisterIdentified(child);
    }

    @Override
    public @NotNull JBIterable<E> jbi() {
      return JBIterable.from(myElements);
    }

    @Override
    public @NotNull List<E> toList() {
      return Collections.unmodifiableList(myElements);
    }

    @Override
    public @NotNull Iterator<E> iterator() {
      return toList().iterator();
    }

    @Override
    public int size() {
      return myElements.size();
    }

    @Override
    public boolean isEmpty() {
      return myElements.isEmpty();
    }

    /** Orders the elements by the comparator of the family; a plain family keeps the order they were made in. */
    @Override
    public void sort() {
      Comparator<E> order = order();
      if (order != null) myElements.sort(order);
    }

    protected @Nullable Comparator<E> order() {
      return null;
    }

    @Override
    public void markChildrenAsSyncPending() {
      mySyncPending.addAll(myElements);
    }

    protected void synced(@NotNull E element) {
      mySyncPending.remove(element);
    }

    @Override
    public void removeSyncPendingChildren() {
      for (E e : new ArrayList<>(mySyncPending)) remove(e);
      mySyncPending.clear();
    }

    @Override
    public String toString() {
      return kind + " of " + owner;
    }
  }

  /** A family whose elements are found by name, ordered by name. */
  public static class BaseNamingFamily<E extends BasicModElement> extends BaseFamily<E> implements ModNamingFamily<E> {
    private final Map<String, E> myByName = new HashMap<>();

    public BaseNamingFamily(@NotNull BasicModElement owner, @NotNull ObjectKind kind,
                            @NotNull BiFunction<BaseFamily<E>, BasicDataObject, E> factory) {
      super(owner, kind, factory);
    }

    @Override
    public @Nullable E get(@NotNull String name) {
      E element = myByName.get(name);
      if (element != null && element.getName().equals(name)) return element;
      for (E e : myElements) {
        if (e.getName().equals(name)) {
          myByName.put(name, e);
          return e;
        }
      }
      return null;
    }

    @Override
    public @NotNull E renew(@NotNull String name) {
      E element = get(name);
      if (element == null) {
        element = createNewOne();
        element.setName(name);
      }
      synced(element);
      return element;
    }

    @Override
    protected void added(@NotNull E element) {
      myByName.put(element.getName(), element);
    }

    @Override
    protected void removed(@NotNull E element) {
      myByName.remove(element.getName(), element);
    }

    /** Keeps the name index up to date when an element of the family gets another name. */
    public void renamed(@NotNull E element, @NotNull String oldName) {
      myByName.remove(oldName, element);
      myByName.put(element.getName(), element);
    }

    @Override
    protected @Nullable Comparator<E> order() {
      return Comparator.comparing(BasicElement::getName);
    }
  }

  /** A naming family whose elements also have an object id of the server. */
  public static class BaseNamingIdentifyingFamily<E extends BasicModElement> extends BaseNamingFamily<E>
    implements ModNamingIdentifyingFamily<E> {
    public BaseNamingIdentifyingFamily(@NotNull BasicModElement owner, @NotNull ObjectKind kind,
                                       @NotNull BiFunction<BaseFamily<E>, BasicDataObject, E> factory) {
      super(owner, kind, factory);
    }

    @Override
    public @Nullable E getByObjectId(long objectId) {
      for (E e : myElements) {
        if (e instanceof BasicIdentifiedElement i && i.getObjectId() == objectId) return e;
      }
      return null;
    }

    @Override
    public @NotNull E renew(long objectId, @Nullable String name) {
      E element = getByObjectId(objectId);
      if (element == null) {
        element = createNewOne();
        ((BasicIdentifiedElement)element).setObjectId(objectId);
      }
      if (name != null && !element.getName().equals(name)) element.setName(name);
      synced(element);
      return element;
    }
  }

  /** A naming family ordered by the elements' positions (the columns of a table). */
  public static class BasePositioningNamingFamily<E extends BasicModElement> extends BaseNamingFamily<E>
    implements ModPositioningNamingFamily<E> {
    public BasePositioningNamingFamily(@NotNull BasicModElement owner, @NotNull ObjectKind kind,
                                       @NotNull BiFunction<BaseFamily<E>, BasicDataObject, E> factory) {
      super(owner, kind, factory);
    }

    @Override
    protected @Nullable Comparator<E> order() {
      return Comparator.comparingInt(e -> ((com.intellij.database.model.basic.BasicArrangedElement)e).getPosition());
    }
  }

  /** The family of an element that has no children of a kind: always empty. */
  @SuppressWarnings("rawtypes")
  public static final class NullFamily implements ModNamingIdentifyingFamily, ModPositioningNamingFamily {
    public static final NullFamily INSTANCE = new NullFamily();

    private NullFamily() {
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.NONE;
    }

    @Override
    public @Nullable BasicModElement getOwner() {
      return null;
    }

    @Override
    public @NotNull BasicModElement createNewOne() {
      throw new UnsupportedOperationException("An element of this kind holds no children");
    }

    @Override
    public @NotNull BasicModElement renew(@NotNull String name) {
      return createNewOne();
    }

    @Override
    public @NotNull BasicModElement renew(long objectId, @Nullable String name) {
      return createNewOne();
    }

    @Override
    public void remove(@NotNull BasicModElement element) {
    }

    @Override
    public @Nullable BasicModElement get(@NotNull String name) {
      return null;
    }

    @Override
    public @Nullable BasicModElement getByObjectId(long objectId) {
      return null;
    }

    @Override
    public @NotNull JBIterable jbi() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull List toList() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull Iterator iterator() {
      return Collections.emptyIterator();
    }

    @Override
    public int size() {
      return 0;
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public void sort() {
    }

    @Override
    public void markChildrenAsSyncPending() {
    }

    @Override
    public void removeSyncPendingChildren() {
    }
  }
}
