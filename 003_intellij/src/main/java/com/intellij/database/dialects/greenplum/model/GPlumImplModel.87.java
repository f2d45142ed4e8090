package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  static final class Language extends BaseRegularElement<GPlumLanguage> implements GPlumLanguage {
    /**
     * Registering here makes every Language findable by its object id in its database from
     * construction onward; setObjectId keeps that registration in step with later id changes.
     */
    private Language(@NotNull BaseFamily<Language> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public Database getParent() {
      // The owner of the parent family is assumed to be a Database; the constructor and
      // setObjectId depend on the same cast through getDatabase().
      return (Database)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Language> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Language>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * A language has no children of its own: this, getFamilyKinds, getFamilies and hasChildren are
     * fixed to empty or false, and familyOf returns null for every kind.
     */
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    @Nullable
    public BasicSchema getSchema() {
      final GPlumDatabase database = getDatabase();
      // An element without a database yields a null schema instead of failing.
      return database != null ? database.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      // The kind is always LANGUAGE and never depends on the delegate.
      ObjectKind result = ObjectKind.LANGUAGE;
      return result;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before modifying(true), so a no-op write neither marks a change
      // nor touches the database registration.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);

      // re-register the element in the database under its new id
      final var database = (Database) getDatabase();
      // The old id must be unregistered before the delegate takes the new one, because
      // getObjectId() reads from the delegate; swapping these lines would leave the old id
      // registered and unregister the new id instead.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      String result = getDelegate().getName();
      return result;
    }

    @Override
    public void setName(@NotNull String name) {
      // equals is called on the stored name, so this relies on the delegate never holding a null
      // name, as the @NotNull getName() promises.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);

      // The old name has to be read before the delegate is updated, since afterwards getName()
      // would already return the new name and handleRename would receive it twice.
      final String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      // Like every setter in this class, this returns early on an unchanged value, so
      // modifying(true) runs only for real changes.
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
      // Nullable attributes compare through eq rather than equals, because the stored value may be
      // null.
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
    public boolean isTrusted() {
      return getDelegate().isTrusted();
    }

    @Override
    public void setTrusted(boolean trusted) {
      if (getDelegate().isTrusted() == trusted) return;
      modifying(true);

      getDelegate().setTrusted(trusted);
    }

    @Override
    @Nullable
    public String getHandlerName() {
      return getDelegate().getHandlerName();
    }

    @Override
    public void setHandlerName(@Nullable String handlerName) {
      if (eq(getDelegate().getHandlerName(), handlerName)) return;
      modifying(true);

      getDelegate().setHandlerName(handlerName);
    }

    @Override
    @Nullable
    public String getHandlerSchema() {
      return getDelegate().getHandlerSchema();
    }

    @Override
    public void setHandlerSchema(@Nullable String handlerSchema) {
      if (eq(getDelegate().getHandlerSchema(), handlerSchema)) return;
      modifying(true);

      getDelegate().setHandlerSchema(handlerSchema);
    }

    @Override
    @Nullable
    public String getInlineHandlerName() {
      return getDelegate().getInlineHandlerName();
    }

    @Override
    public void setInlineHandlerName(@Nullable String inlineHandlerName) {
      if (eq(getDelegate().getInlineHandlerName(), inlineHandlerName)) return;
      modifying(true);

      getDelegate().setInlineHandlerName(inlineHandlerName);
    }

    @Override
    @Nullable
    public String getInlineHandlerSchema() {
      return getDelegate().getInlineHandlerSchema();
    }

    @Override
    public void setInlineHandlerSchema(@Nullable String inlineHandlerSchema) {
      if (eq(getDelegate().getInlineHandlerSchema(), inlineHandlerSchema)) return;
      modifying(true);

      getDelegate().setInlineHandlerSchema(inlineHandlerSchema);
    }

    @Override
    @Nullable
    public String getValidatorName() {
      return getDelegate().getValidatorName();
    }

    @Override
    public void setValidatorName(@Nullable String validatorName) {
      if (eq(getDelegate().getValidatorName(), validatorName)) return;
      modifying(true);

      getDelegate().setValidatorName(validatorName);
    }

    @Override
    @Nullable
    public String getValidatorSchema() {
      return getDelegate().getValidatorSchema();
    }

    @Override
    public void setValidatorSchema(@Nullable String validatorSchema) {
      if (eq(getDelegate().getValidatorSchema(), validatorSchema)) return;
      modifying(true);

      getDelegate().setValidatorSchema(validatorSchema);
    }
  }

}
