package com.intellij.database.dialects.greenplum.model;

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
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Meta model for the Greenplum dialect. Its factory builds a model from the given text storage,
   * which must be a ModelTextStorage.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                                   (textStorage) -> new GPlumImplModel((ModelTextStorage)textStorage));

  /**
   * Model element for a Greenplum foreign data wrapper. Every property is read from and written to
   * the delegate, and the element owns the family of foreign servers.
   */
  static final class ForeignDataWrapper extends BaseModel.BaseRegularElement<GPlumForeignDataWrapper> implements GPlumForeignDataWrapper {
    @NotNull 
    @Override
    public ObjectKind getKind() {
      return ObjectKind.FOREIGN_DATA_WRAPPER;
    }

    private final BaseModel.BaseNamingIdentifyingFamily<ForeignServer> myForeignServers = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.SERVER, ForeignServer::new);

    /**
     * The element is registered by the object id its delegate holds at construction time. A later
     * id change must go through setObjectId to keep the index consistent.
     */
    private ForeignDataWrapper(@NotNull BaseFamily<ForeignDataWrapper> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the element findable by its object id within the database
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public Database getParent() {
      // The parent family is always owned by a Database, which the cast relies on.
      return (Database)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<ForeignDataWrapper> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<ForeignDataWrapper>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumForeignDataWrapper)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Incoming properties are applied through the meta object's deserializer rather than set one
      // by one.
      this.getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind objectKind) {
      return GPlumGeneratedModelUtil.getDasChildren(this, objectKind);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Because getFamilies holds only the server family, the children are exactly the foreign
      // servers.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.SERVER);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myForeignServers);
    }

    public boolean hasChildren() {
      return !myForeignServers.isEmpty();
    }

    @Nullable
    @Override
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      // The no-argument identity always includes surrogates.
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder(this);
    }

    @NotNull
    public String identity(boolean withSurrogates) {
      return GPlumGeneratedModelUtil.identity(this, withSurrogates);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Nullable
    @Override
    public BasicSchema getSchema() {
      GPlumDatabase parent = getDatabase();
      // The result is null when this element has no database.
      return parent != null? parent.getSchema() : null;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumForeignServer> getForeignServers() {
      return myForeignServers;
    }

    /**
     * Servers are the only child family here, so any other kind yields null.
     */
    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind objectKind) {
      if (objectKind == ObjectKind.SERVER) {
        return myForeignServers;
      }
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumForeignDataWrapper)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long value) {
      // An unchanged id returns before modifying(true), so setting the same value neither marks
      // the element modified nor touches the index.
      if (((GPlumForeignDataWrapper)getDelegate()).getObjectId() == value) return;
      modifying(true);
      final Database parent = (Database)getDatabase();
      // The id is the key in the database's index, so the old entry must be dropped while
      // getObjectId() still returns the old value, and the new entry added only after the delegate
      // holds the new one. Reversing either step leaves a stale key or registers this element
      // under the wrong id.
      parent.unregisterIdentifiedElement(getObjectId());
      ((GPlumForeignDataWrapper)getDelegate()).setObjectId(value);
      parent.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      return ((GPlumForeignDataWrapper)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String value) {
      // As in the other setters, equal values return without calling modifying(true). For a
      // change, modifying(true) always runs before the delegate is written.
      if (((GPlumForeignDataWrapper)getDelegate()).getName().equals(value)) return;
      modifying(true);
      // The previous name has to be read before the delegate is updated, because handleRename
      // needs it after the change.
      String oldName = getName();
      ((GPlumForeignDataWrapper)getDelegate()).setName(value);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumForeignDataWrapper)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
      if (((GPlumForeignDataWrapper)getDelegate()).isNameSurrogate() == value) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumForeignDataWrapper)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (((GPlumForeignDataWrapper)getDelegate()).isNameScripted() == value) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumForeignDataWrapper)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (((GPlumForeignDataWrapper)getDelegate()).isNameQuoted() == value) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setNameQuoted(value);
    }

    @Nullable
    @Override
    public String getComment() {
      return ((GPlumForeignDataWrapper)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String value) {
      if (eq(((GPlumForeignDataWrapper)getDelegate()).getComment(), value)) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setComment(value);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumForeignDataWrapper)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (((GPlumForeignDataWrapper)getDelegate()).isOutdated() == value) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setOutdated(value);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumForeignDataWrapper)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long value) {
      if (((GPlumForeignDataWrapper)getDelegate()).getStateNumber() == value) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setStateNumber(value);
    }

    @Nullable
    @Override
    public String getOwner() {
      return ((GPlumForeignDataWrapper)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String value) {
      if (eq(((GPlumForeignDataWrapper)getDelegate()).getOwner(), value)) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setOwner(value);
    }

    @Override
    public boolean isFaceless() {
      return ((GPlumForeignDataWrapper)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean value) {
      if (((GPlumForeignDataWrapper)getDelegate()).isFaceless() == value) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setFaceless(value);
    }

    @Nullable
    @Override
    public String getHandler() {
      return ((GPlumForeignDataWrapper)getDelegate()).getHandler();
    }

    @Override
    public void setHandler(@Nullable String value) {
      if (eq(((GPlumForeignDataWrapper)getDelegate()).getHandler(), value)) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setHandler(value);
    }

    @Nullable
    @Override
    public String getHandlerSchema() {
      return ((GPlumForeignDataWrapper)getDelegate()).getHandlerSchema();
    }

    @Override
    public void setHandlerSchema(@Nullable String value) {
      if (eq(((GPlumForeignDataWrapper)getDelegate()).getHandlerSchema(), value)) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setHandlerSchema(value);
    }

    @Nullable
    @Override
    public String getValidator() {
      return ((GPlumForeignDataWrapper)getDelegate()).getValidator();
    }

    @Override
    public void setValidator(@Nullable String value) {
      if (eq(((GPlumForeignDataWrapper)getDelegate()).getValidator(), value)) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setValidator(value);
    }

    @Nullable
    @Override
    public String getValidatorSchema() {
      return ((GPlumForeignDataWrapper)getDelegate()).getValidatorSchema();
    }

    @Override
    public void setValidatorSchema(@Nullable String value) {
      if (eq(((GPlumForeignDataWrapper)getDelegate()).getValidatorSchema(), value)) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setValidatorSchema(value);
    }

    @NotNull
    @Override
    public List<String> getOptions() {
      return ((GPlumForeignDataWrapper)getDelegate()).getOptions();
    }

    @Override
    public void setOptions(@Nullable List<String> value) {
      // This returns early only when both the new and the current lists are empty. Passing a
      // non-empty list equal to the current one still calls modifying(true).
      if (value.isEmpty() && ((GPlumForeignDataWrapper)getDelegate()).getOptions().isEmpty()) return;
      modifying(true);
      ((GPlumForeignDataWrapper)getDelegate()).setOptions(value);
    }

    @Override
    public void setOptions(String ... values) {
      // Arrays.asList is a fixed-size view backed by the varargs array.
      setOptions(Arrays.asList(values));
    }

    @Nullable
    @Override
    public GPlumRoutine getHandlerRef() {
      // The handler routine is looked up by handler schema and handler name within the enclosing
      // database. The result is null when no matching routine exists.
      GPlumRoutine res = GPlumGeneratedModelUtil.findInDatabase(this, this.getHandlerSchema(), this.getHandler(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) {
        return res;
      }
      return null;
    }

    @Nullable
    @Override
    public GPlumRoutine getValidatorRef() {
      // Same lookup as the handler, using the validator schema and validator name.
      GPlumRoutine res = GPlumGeneratedModelUtil.findInDatabase(this, this.getValidatorSchema(), this.getValidator(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) {
        return res;
      }
      return null;
    }
  }

}
