package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Meta model for PostgreSQL. Its factory casts its argument, so it only accepts a
   * ModelTextStorage.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES, LightRoot.META, PgModel.class,
    it -> new PgImplModel((ModelTextStorage)it)
  );

  /**
   * Leaf element for an event trigger. Its state lives in a delegate data object, and its database
   * indexes it by object id.
   */
  static final class EventTrigger extends BaseRegularElement<PgEventTrigger> implements PgEventTrigger  {
    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind result = ObjectKind.TRIGGER;
      if (result == null) $$$reportNull$$$0(0);
      return result;
    }
    
    /**
     * Every event trigger is registered with its database under its object id as soon as it is
     * built. setObjectId keeps that entry in step whenever the id changes.
     */
    private EventTrigger(@NotNull BaseFamily<EventTrigger> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }
    
    @Override
    @NotNull
    public Database getParent() {
      // Event triggers sit directly under a database rather than a schema, so the owner of the
      // parent family is cast to Database.
      Database result = (Database)getParentFamily().owner;
      if (result == null) $$$reportNull$$$0(2);
      return result;
    }
    
    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<EventTrigger> getParentFamily() {
      BaseNamingIdentifyingFamily<EventTrigger> result = (BaseNamingIdentifyingFamily<EventTrigger>)super.getParentFamily();
      if (result == null) $$$reportNull$$$0(3);
      return result;
    }
    
    @Override
    @NotNull
    public BasicElement getDasParent() {
      Database result = getParent();
      if (result == null) $$$reportNull$$$0(4);
      return result;
    }
    
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) $$$reportNull$$$0(5);
      getDelegate().exportProperties(consumer);
    }
    
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) $$$reportNull$$$0(6);
      // Properties are read back through the meta object's deserializer, while exportProperties
      // hands them straight to the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }
    
  
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<@NotNull ? extends BasicModElement> result = PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      if (result == null) $$$reportNull$$$0(7);
      return result;
    }
    
    
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      JBIterable<@NotNull ? extends BasicModElement> result = JBIterable.empty();
      if (result == null) $$$reportNull$$$0(8);
      return result;
    }
    
    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      List<ObjectKind> result = Collections.emptyList();
      if (result == null) $$$reportNull$$$0(9);
      return result;
    }
    
    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<? extends ModFamily<? extends BasicModElement>> result = Collections.emptyList();
      if (result == null) $$$reportNull$$$0(10);
      return result;
    }
    
    public boolean hasChildren() {
      return false;
    }

    @Override
    @Nullable
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      // The no-argument form includes surrogate names in the identity.
      String result = identity(true);
      if (result == null) $$$reportNull$$$0(11);
      return result;
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      Iterable<? extends BasicElement> result = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
      if (result == null) $$$reportNull$$$0(12);
      return result;
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }
    
    @NotNull
    public String calculateDisplayOrder() {
      String result = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      if (result == null) $$$reportNull$$$0(13);
      return result;
    }
    
    @NotNull
    public String identity(boolean includingSurrogate) {
      String result = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      if (result == null) $$$reportNull$$$0(14);
      return result;
    }
    
    @NotNull
    public String getDisplayName() {
      String result = PgGeneratedModelUtil.getDisplayName(this);
      if (result == null) $$$reportNull$$$0(15);
      return result;
    }

  
    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }
  
    @Override
    @Nullable
    public BasicSchema getSchema() {
      PgDatabase db = getDatabase();
      // Without a database there is no schema either, so null is returned.
      return db != null ? db.getSchema() : null;
    }
  
    @Override
    @Nullable
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) $$$reportNull$$$0(16);
      // An event trigger has no child families, which matches the empty getChildren,
      // getFamilyKinds and getFamilies. Every kind therefore maps to null.
      return null;
    }
  
    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }
  
    @Override
    public void setObjectId(long objectId) {
      // Like the other setters, this returns early when the value is unchanged, so modifying(true)
      // runs only for a real change.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      // Order matters here. The registry entry is keyed by the current id, so it is removed before
      // the delegate takes the new id and added again afterwards. Swapping the steps would leave
      // the old id mapped to this element.
      PgDatabase db = getDatabase();
      ((Database)db).unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      ((Database)db).registerIdentifiedElement(getObjectId(), this);
    }

  
    @Override
    @NotNull
    public String getName() {
      String result = getDelegate().getName();
      if (result == null) $$$reportNull$$$0(17);
      return result;
    }
  
    @Override
    public void setName(@NotNull String name) {
      if (name == null) $$$reportNull$$$0(18);
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name is read before the delegate is updated so that handleRename receives the
      // previous value. Reading it afterwards would pass the new name twice.
      String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }
  
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }
  
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }
  
    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }
  
    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    @Nullable
    public String getEvent() {
      return getDelegate().getEvent();
    }

    @Override
    public void setEvent(@Nullable String event) {
      if (eq(getDelegate().getEvent(), event)) return;
      modifying(true);
      getDelegate().setEvent(event);
    }

    @Override
    @NotNull
    public Set<String> getTags() {
      Set<String> result = getDelegate().getTags();
      if (result == null) $$$reportNull$$$0(19);
      return result;
    }
  
    @Override
    public void setTags(@Nullable Set<String> tags) {
      // Only an empty set replacing an empty set counts as no change. Any non-empty set marks the
      // element modified, even when it equals the current tags.
      if (tags.isEmpty() && getDelegate().getTags().isEmpty()) return;
      modifying(true);
      getDelegate().setTags(tags);
    }

    @Override
    public long getCallRoutineId() {
      return getDelegate().getCallRoutineId();
    }
  
    @Override
    public void setCallRoutineId(long callRoutineId) {
      if (getDelegate().getCallRoutineId() == callRoutineId) return;
      modifying(true);
      getDelegate().setCallRoutineId(callRoutineId);
    }

    @Override
    @Nullable
    public PgRoutine getCallRoutine() {
      // Resolves the stored routine id to a routine in the same database, looking it up through
      // the routine meta. Yields null when no routine has that id.
      PgRoutine result = PgGeneratedModelUtil.findInDatabase(this, getCallRoutineId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, 
        PgRoutine.class);
      if (result != null) return result;
      return null;
    }

    // Throws for a null @NotNull parameter (IllegalArgumentException) or a null @NotNull result (IllegalStateException)
    private static void $$$reportNull$$$0(int index) {
      // Indices 1, 5, 6, 16 and 18 stand for parameters and take three format arguments with an
      // IllegalArgumentException. Every other index stands for a returned value and takes two
      // arguments with an IllegalStateException. A new index has to be added to each switch in the
      // same way.
      String format;
      switch (index) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          format = "@NotNull method %s.%s must not return null";
          break;
      }
      int argCount;
      switch (index) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          argCount = 3;
          break;
        default:
          argCount = 2;
          break;
      }
      Object[] args = new Object[argCount];
      switch (index) {
        case 1:
          args[0] = "parentFamily";
          break;
        case 5:
          args[0] = "consumer";
          break;
        case 6:
          args[0] = "_properties";
          break;
        case 16:
          args[0] = "kind";
          break;
        case 18:
          args[0] = "name";
          break;
        default:
          args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$EventTrigger";
          break;
      }
      switch (index) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$EventTrigger";
          break;
        case 2:
          args[1] = "getParent";
          break;
        case 3:
          args[1] = "getParentFamily";
          break;
        case 4:
          args[1] = "getDasParent";
          break;
        case 7:
          args[1] = "getDasChildren";
          break;
        case 8:
          args[1] = "getChildren";
          break;
        case 9:
          args[1] = "getFamilyKinds";
          break;
        case 10:
          args[1] = "getFamilies";
          break;
        case 11:
        case 14:
          args[1] = "identity";
          break;
        case 12:
          args[1] = "getPredecessors";
          break;
        case 13:
          args[1] = "calculateDisplayOrder";
          break;
        case 15:
          args[1] = "getDisplayName";
          break;
        case 17:
          args[1] = "getName";
          break;
        case 19:
          args[1] = "getTags";
          break;
        default:
          args[1] = "getKind";
          break;
      }
      switch (index) {
        case 1:
          args[2] = "<init>";
          break;
        case 5:
          args[2] = "exportProperties";
          break;
        case 6:
          args[2] = "importProperties";
          break;
        case 16:
          args[2] = "familyOf";
          break;
        case 18:
          args[2] = "setName";
          break;
        default:
          break;
      }
      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          exception = new IllegalArgumentException(message);
          break;
        default:
          exception = new IllegalStateException(message);
          break;
      }
      throw exception;
    }
  }
}
