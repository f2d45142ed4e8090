package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

    // Routine argument element: wraps a delegate and forwards its properties,
    // marking the model as modified whenever a value actually changes.
    static final class RoutineArgument extends BaseModel.BaseRegularElement<GPlumRoutineArgument>
            implements GPlumRoutineArgument {
        /**
         * Private, so arguments are only created from within this model.
         */
        private RoutineArgument(@NotNull BaseModel.BaseFamily<RoutineArgument> parentFamily,
                                @Nullable final BasicDataObject delegate) {
            super(parentFamily, delegate);
        }

        @NotNull
        @Override
        public Routine getParent() {
            // The owner of the parent family is cast to Routine, so an argument must only be
            // placed in a family owned by a Routine.
            return (Routine)getParentFamily().owner;
        }

        @NotNull
        @Override
        public BaseModel.BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
            //noinspection unchecked
            return (BaseModel.BasePositioningNamingFamily<RoutineArgument>)super.getParentFamily();
        }

        @NotNull
        @Override
        public BasicElement getDasParent() {
            return getParent();
        }

        @NotNull
        @Override
        public ObjectKind getKind() {
            return ObjectKind.ARGUMENT;
        }

        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            ((GPlumRoutineArgument)getDelegate()).exportProperties(consumer);
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
            // Import goes through the meta object's deserializer for this element, while export
            // reads straight from the delegate.
            getMetaObject().dataDeserializer.accept(this, _properties);
        }

        @NotNull
        @Override
        public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
            return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
        }

        @NotNull
        @Override
        public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
            // An argument is a leaf: it has no children, family kinds or families, and familyOf
            // always returns null.
            return JBIterable.empty();
        }

        @NotNull
        @Override
        public List<ObjectKind> getFamilyKinds() {
            return Collections.emptyList();
        }

        @NotNull
        @Override
        public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
        }

        public boolean hasChildren() {
            return false;
        }

        @Nullable
        @Override
        public String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
        }

        @Nullable
        @Override
        public String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
        }

        @NotNull
        @Override
        public String identity() {
            // The no-argument form includes the surrogate part of the identity.
            return identity(true);
        }

        @NotNull
        @Override
        public Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @NotNull
        @Override
        public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
        }

        @NotNull
        public String calculateDisplayOrder() {
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
        }

        @NotNull
        public String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        @NotNull
        public String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
        }

        @Nullable
        @Override
        public String getComment() {
            return GPlumGeneratedModelUtil.getComment(this);
        }

        @Override
        public void setComment(@Nullable String _comment) {
            GPlumGeneratedModelUtil.setComment(this, _comment);
        }

        @Override
        public boolean isNotNull() {
            return GPlumGeneratedModelUtil.isNotNull(this);
        }

        @Override
        public void setNotNull(boolean notNull) {
            GPlumGeneratedModelUtil.setNotNull(this, notNull);
        }

        @Override
        public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
        }

        @Override
        public BasicDatabase getDatabase() {
            final BasicElement parent = getParent();
            // The database comes from the parent, and is null when there is no parent.
            return parent != null ? parent.getDatabase() : null;
        }

        @Nullable
        @Override
        public GPlumSchema getSchema() {
            // The schema is taken from the owning routine; without a routine there is no schema.
            GPlumRoutine routine = this.getRoutine();
            return routine != null ? routine.getSchema() : null;
        }

        @Nullable
        @Override
        public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
            return null;
        }

        @Override
        public short getPosition() {
            return ((GPlumRoutineArgument)getDelegate()).getPosition();
        }

        @Override
        public void setPosition(short position) {
            // The short is widened to int only for the comparison; setting the current position is
            // a no-op.
            int oldPosition = ((GPlumRoutineArgument)getDelegate()).getPosition();
            // Returning early keeps an unchanged value from flagging the model as modified; the
            // other boolean setters follow the same rule.
            if (oldPosition == position) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setPosition(position);
        }

        @NotNull
        @Override
        public String getName() {
            return ((GPlumRoutineArgument)getDelegate()).getName();
        }

        @Override
        public void setName(@NotNull String name) {
            String oldValue = ((GPlumRoutineArgument)getDelegate()).getName();
            // Plain equals is used because the delegate's name is treated as non-null; the early
            // return means renaming to the same name neither marks the model modified nor triggers
            // rename handling.
            if (oldValue.equals(name)) return;
            // The model is flagged as modifying before the delegate changes, as in every setter
            // here.
            this.modifying(true);
            // Captured before the delegate is changed so that handleRename receives the previous
            // name; reading it after setName would pass the new one.
            String oldName = this.getName();
            ((GPlumRoutineArgument)getDelegate()).setName(name);
            GPlumGeneratedModelUtil.handleRename(this, oldName);
        }

        @Override
        public boolean isNameSurrogate() {
            return ((GPlumRoutineArgument)getDelegate()).isNameSurrogate();
        }

        @Override
        public void setNameSurrogate(boolean isNameSurrogate) {
            boolean oldValue = ((GPlumRoutineArgument)getDelegate()).isNameSurrogate();
            if (oldValue == isNameSurrogate) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setNameSurrogate(isNameSurrogate);
        }

        @Override
        public boolean isNameScripted() {
            return ((GPlumRoutineArgument)getDelegate()).isNameScripted();
        }

        @Override
        public void setNameScripted(boolean isNameScripted) {
            boolean oldValue = ((GPlumRoutineArgument)getDelegate()).isNameScripted();
            if (oldValue == isNameScripted) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setNameScripted(isNameScripted);
        }

        @Override
        public boolean isNameQuoted() {
            return ((GPlumRoutineArgument)getDelegate()).isNameQuoted();
        }

        @Override
        public void setNameQuoted(boolean isNameQuoted) {
            boolean oldValue = ((GPlumRoutineArgument)getDelegate()).isNameQuoted();
            if (oldValue == isNameQuoted) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setNameQuoted(isNameQuoted);
        }

        @Override
        public boolean isOutdated() {
            return ((GPlumRoutineArgument)getDelegate()).isOutdated();
        }

        @Override
        public void setOutdated(boolean isOutdated) {
            boolean oldValue = ((GPlumRoutineArgument)getDelegate()).isOutdated();
            if (oldValue == isOutdated) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setOutdated(isOutdated);
        }

        @NotNull
        @Override
        public ArgumentDirection getArgumentDirection() {
            return ((GPlumRoutineArgument)getDelegate()).getArgumentDirection();
        }

        @Override
        public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
            ArgumentDirection oldValue = ((GPlumRoutineArgument)getDelegate()).getArgumentDirection();
            // Both directions are non-null by contract, so equals is called directly on the old
            // value.
            if (oldValue.equals(argumentDirection)) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setArgumentDirection(argumentDirection);
        }

        @NotNull
        @Override
        public DataType getDataType() {
            return ((GPlumRoutineArgument)getDelegate()).getDataType();
        }

        @Override
        public void setDataType(@NotNull DataType dataType) {
            DataType oldValue = ((GPlumRoutineArgument)getDelegate()).getDataType();
            // Both data types are non-null by contract; an equal type is a no-op and does not mark
            // the model modified.
            if (oldValue.equals(dataType)) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setDataType(dataType);
        }

        @Override
        public boolean isVariadic() {
            return ((GPlumRoutineArgument)getDelegate()).isVariadic();
        }

        @Override
        public void setVariadic(boolean isVariadic) {
            boolean oldValue = ((GPlumRoutineArgument)getDelegate()).isVariadic();
            if (oldValue == isVariadic) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setVariadic(isVariadic);
        }

        @Nullable
        @Override
        public String getDefaultExpression() {
            return ((GPlumRoutineArgument)getDelegate()).getDefaultExpression();
        }

        @Override
        public void setDefaultExpression(@Nullable String defaultExpression) {
            String oldValue = ((GPlumRoutineArgument)getDelegate()).getDefaultExpression();
            // The old and new expressions may both be null, so a null-tolerant comparison is used
            // instead of equals.
            if (GPlumImplModel.eq(oldValue, defaultExpression)) return;
            this.modifying(true);
            ((GPlumRoutineArgument)getDelegate()).setDefaultExpression(defaultExpression);
        }
    }
}
