package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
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
     * A check constraint owned by a table. Its state lives in the delegate data object, and every
     * setter calls modifying(true) before changing the delegate, and only when the value actually
     * differs.
     */
    static final class Check extends BaseRegularElement<GPlumCheck> implements GPlumCheck {
        @Override
        public @NotNull ObjectKind getKind() {
            return ObjectKind.CHECK;
        }

        private Check(@NotNull BaseFamily<Check> parentFamily, @Nullable BasicDataObject delegate) {
            super(parentFamily, delegate);
            ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
        }

        @Override
        public @NotNull GPlumTable getParent() {
            return (GPlumTable)getParentFamily().owner;
        }

        @Override
        public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
            return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
        }

        @Override
        public @NotNull BasicElement getDasParent() {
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
        public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
            return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, _kind);
        }

        @Override
        public @NotNull JBIterable<? extends BasicModElement> getChildren() {
            // A check has no child families, so it never has children. This matches the empty
            // kinds and families below and hasChildren() returning false.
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
        public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
        }

        @Override
        public @Nullable String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
        }

        @Override
        public @NotNull String identity() {
            // The default identity includes surrogate names.
            return identity(true);
        }

        @Override
        public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            // The cast picks the helper overload for column-bearing elements, which the Routine
            // version does not use.
            return GPlumGeneratedModelUtil.getPredecessors((BasicColumniation)this);
        }

        @Override
        public @NotNull boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
        }

        public @NotNull String calculateDisplayOrder() {
            // The cast picks the check-specific overload of the display-order helper.
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicCheck)this);
        }

        public @NotNull String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        public @NotNull String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isDisabled() {
            return GPlumGeneratedModelUtil.isDisabled(this);
        }

        @Override
        public void setDisabled(boolean disabled) {
            GPlumGeneratedModelUtil.setDisabled(this, disabled);
        }

        @Override
        public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
        }


        @Override
        public BasicDatabase getDatabase() {
            GPlumTable parent = getParent();
            // Falls back to null when there is no parent table, rather than throwing.
            return parent != null ? parent.getDatabase() : null;
        }

        @Override
        @Nullable
        public GPlumSchema getSchema() {
            // Goes through getTable() instead of getParent(), and returns null when there is no
            // table.
            GPlumTable table = getTable();
            return table != null ? table.getSchema() : null;
        }

        @Override
        public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
            return null;
        }

        @Override
        public long getObjectId() {
            return getDelegate().getObjectId();
        }

        @Override
        public void setObjectId(long objectId) {
            // An unchanged id returns before modifying(true), so the model is not marked dirty and
            // the id registry is left alone.
            if (getDelegate().getObjectId() == objectId) return;
            modifying(true);
            Database database = (Database)getDatabase();
            // Order matters: the old id is unregistered while the delegate still holds it, and the
            // new id is registered only after the delegate has it. Swapping these steps would
            // leave a stale entry under the old id.
            database.unregisterIdentifiedElement(getObjectId());
            getDelegate().setObjectId(objectId);
            database.registerIdentifiedElement(getObjectId(), this);
        }

        @Override
        public @NotNull String getName() {
            return getDelegate().getName();
        }

        @Override
        public void setName(@NotNull String name) {
            // Setting an equal name returns early, so it neither marks the model as modified nor
            // triggers rename handling.
            if (getDelegate().getName().equals(name)) return;
            modifying(true);
            // The old name must be read before the delegate changes, because handleRename needs
            // both the previous name and the new one.
            String oldName = getName();
            getDelegate().setName(name);
            GPlumGeneratedModelUtil.handleRename(this, oldName);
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
        public @Nullable String getComment() {
            return getDelegate().getComment();
        }

        @Override
        public void setComment(@Nullable String comment) {
            // eq compares values that may be null, so clearing an already-null comment counts as
            // no change.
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
        public @NotNull List<String> getColNames() {
            return getDelegate().getColNames();
        }

        @Override
        public void setColNames(@Nullable List<String> colNames) {
            // This only skips when both the old and new lists are empty. Any non-empty list marks
            // the element as modified, even if it matches the current columns.
            if (colNames.isEmpty() && getDelegate().getColNames().isEmpty()) return;
            modifying(true);
            getDelegate().setColNames(colNames);
        }

        /**
         * A varargs convenience form. With no arguments it passes an empty list, which is a no-op
         * when the check already has no columns.
         */
        public void setColNames(String... colNames) {
            setColNames(Arrays.asList(colNames));
        }

        @Override
        public boolean isDeferrable() {
            return getDelegate().isDeferrable();
        }

        @Override
        public void setDeferrable(boolean deferrable) {
            if (getDelegate().isDeferrable() == deferrable) return;
            modifying(true);
            getDelegate().setDeferrable(deferrable);
        }

        @Override
        public boolean isInitiallyDeferred() {
            return getDelegate().isInitiallyDeferred();
        }

        @Override
        public void setInitiallyDeferred(boolean initiallyDeferred) {
            if (getDelegate().isInitiallyDeferred() == initiallyDeferred) return;
            modifying(true);
            getDelegate().setInitiallyDeferred(initiallyDeferred);
        }

        @Override
        public @Nullable String getPredicate() {
            return getDelegate().getPredicate();
        }

        @Override
        public void setPredicate(@Nullable String predicate) {
            if (eq(getDelegate().getPredicate(), predicate)) return;
            modifying(true);
            getDelegate().setPredicate(predicate);
        }
    }

    /**
     * A routine owned by a schema. Its only child family holds the arguments, which are kept by
     * position and name.
     */
    static final class Routine extends BaseRegularElement<GPlumRoutine> implements GPlumRoutine {
        /**
         * This is the routine's only family. getFamilyKinds, getFamilies, familyOf and hasChildren
         * must all stay consistent with it.
         */
        private final BasePositioningNamingFamily<RoutineArgument> myArguments = new BasePositioningNamingFamily<>(this, ObjectKind.ARGUMENT, RoutineArgument::new);

        @Override
        public @NotNull ObjectKind getKind() {
            return ObjectKind.ROUTINE;
        }

        private Routine(@NotNull BaseFamily<Routine> parentFamily, @Nullable BasicDataObject delegate) {
            super(parentFamily, delegate);
            ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
        }

        @Override
        public @NotNull Schema getParent() {
            return (Schema)getParentFamily().owner;
        }

        @Override
        public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
            return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
        }

        @Override
        public @NotNull BasicElement getDasParent() {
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
        public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
            return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, _kind);
        }

        @Override
        public @NotNull JBIterable<? extends BasicModElement> getChildren() {
            // Flattening every family yields exactly the arguments, because myArguments is the
            // only family.
            return JBIterable.from(getFamilies()).flatten(Functions.id());
        }

        @Override
        public @NotNull List<ObjectKind> getFamilyKinds() {
            // Must list the kinds in the same order as getFamilies(). Here both contain a single
            // entry.
            return Collections.singletonList(ObjectKind.ARGUMENT);
        }

        @Override
        public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.singletonList(myArguments);
        }

        public boolean hasChildren() {
            return !myArguments.isEmpty();
        }

        @Override
        public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
        }

        @Override
        public @Nullable String getNaturalName() {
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
            // The cast picks the overloadable-element overloads, so routines that share a name get
            // different display orders and identities.
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
        }

        public @NotNull String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
        }

        public @NotNull String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
        }

        /**
         * These flags are read and written through the helper class rather than the delegate, so
         * their setters do not go through the compare-then-modifying pattern used elsewhere.
         */
        @Override
        public boolean isDeterministic() {
            return GPlumGeneratedModelUtil.isDeterministic(this);
        }

        @Override
        public void setDeterministic(boolean deterministic) {
            GPlumGeneratedModelUtil.setDeterministic(this, deterministic);
        }

        @Override
        public boolean isObfuscated() {
            return GPlumGeneratedModelUtil.isObfuscated(this);
        }

        @Override
        public void setObfuscated(boolean obfuscated) {
            GPlumGeneratedModelUtil.setObfuscated(this, obfuscated);
        }

        @Override
        public boolean isWithDebugInfo() {
            return GPlumGeneratedModelUtil.isWithDebugInfo(this);
        }

        @Override
        public void setWithDebugInfo(boolean withDebugInfo) {
            GPlumGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
        }

        /**
         * Every routine in this model reports itself as a function.
         */
        @Override
        public @NotNull DasRoutine.Kind getRoutineKind() {
            return DasRoutine.Kind.FUNCTION;
        }

        @Override
        public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
            // the routine kind is always FUNCTION, so there is nothing to store
        }

        @Override
        public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
        }


        @Override
        public BasicDatabase getDatabase() {
            Schema parent = getParent();
            return parent != null ? parent.getDatabase() : null;
        }

        @Override
        public @NotNull ModPositioningNamingFamily<? extends GPlumRoutineArgument> getArguments() {
            return myArguments;
        }

        @Override
        public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
            // Any other kind, including ROUTINE, has no family under a routine.
            if (kind == ObjectKind.ARGUMENT) return myArguments;
            return null;
        }

        @Override
        public long getObjectId() {
            return getDelegate().getObjectId();
        }

        @Override
        public void setObjectId(long objectId) {
            // Same unregister, store, register order as in Check.setObjectId, so the database
            // never maps two ids to this routine.
            if (getDelegate().getObjectId() == objectId) return;
            modifying(true);
            Database database = (Database)getDatabase();
            database.unregisterIdentifiedElement(getObjectId());
            getDelegate().setObjectId(objectId);
            database.registerIdentifiedElement(getObjectId(), this);
        }

        @Override
        public @NotNull String getName() {
            return getDelegate().getName();
        }
    }

}
