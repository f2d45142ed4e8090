package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    /**
     * Packs two properties into one byte: a boolean at bit 2 and a nullable enum in bits 0-1 (mask
     * 3). The initial value is false with a null enum, so a fresh root has every packed bit at its
     * default.
     */
    private byte _compact0 =
      (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 1 << 2)
             | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      private long myObjectId = Long.MIN_VALUE;

      @NotNull private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable private String myComment = null;

      @Nullable private String myOwner = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;

        @NotNull private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable private String myComment = null;

        private long myStateNumber = 0L;

        @Nullable private String myOwner = null;

        static final class LightAggregate extends BaseModel.LightBaseRegularElement implements GPlumAggregate {
          private int myHashCode;

          @Override
          public @Nullable ModNamingIdentifyingFamily<GPlumAggregate> getParentFamily() {
            // A light element keeps no link to a containing family, so this always returns null.
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            // Always null here. This element holds no reference to its database.
            return null;
          }

          @Override
          public GPlumSchema getSchema() {
            // Always null here. This element holds no reference to its schema.
            return null;
          }

          @Override
          public @NotNull List<ObjectKind> getFamilyKinds() {
            // Lists ARGUMENT as the only family kind, while getFamilies returns none. No argument
            // elements are ever held here.
            return Collections.singletonList(ObjectKind.ARGUMENT);
          }

          @Override
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          /**
           * Holds a hash code assigned from outside. This class never computes it.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          public @NotNull ModPositioningNamingFamily<GPlumAggregateArgument> getArguments() {
            // Returns the shared empty family. The raw cast is needed because NullFamily is not
            // typed for GPlumAggregateArgument.
            return (ModPositioningNamingFamily)BaseModel.NullFamily.INSTANCE;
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
            // The no-argument form always includes the surrogate part.
            return identity(true);
          }

          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          public @NotNull String calculateDisplayOrder() {
            // The cast picks the BasicOverloadable overload, so the display order is computed the
            // way it is for overloadable routines.
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
          }

          public @NotNull String identity(boolean includingSurrogate) {
            // The cast selects the BasicOverloadable overload. The flag decides whether surrogate
            // names add to the identity.
            return GPlumGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
          }

          public @NotNull String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isInvalid() {
            return GPlumGeneratedModelUtil.isInvalid(this);
          }

          @Override
          public void setInvalid(boolean invalid) {
            GPlumGeneratedModelUtil.setInvalid(this, invalid);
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

          @Override
          public @NotNull List<SourceError> getErrors() {
            return GPlumGeneratedModelUtil.getErrors(this);
          }

          @Override
          public void setErrors(@NotNull List<SourceError> errors) {
            GPlumGeneratedModelUtil.setErrors(this, errors);
          }

          public void setErrors(SourceError... errors) {
            // Arrays.asList wraps the varargs array in a fixed-size list. No elements are copied.
            setErrors(Arrays.asList(errors));
          }

          @Override
          public @NotNull DasRoutine.Kind getRoutineKind() {
            return GPlumGeneratedModelUtil.getRoutineKind(this);
          }

          @Override
          public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
            GPlumGeneratedModelUtil.setRoutineKind(this, routineKind);
          }

          @Override
          public boolean isDeterministic() {
            return GPlumGeneratedModelUtil.isDeterministic(this);
          }

          @Override
          public void setDeterministic(boolean deterministic) {
            GPlumGeneratedModelUtil.setDeterministic(this, deterministic);
          }

          public boolean isAutoCreated() {return GPlumGeneratedModelUtil.getAutoCreated(this);}

          /**
           * Packed flags, one bit each: bit 6 nameSurrogate, bit 5 nameScripted, bit 4 nameQuoted,
           * bit 3 outdated, bit 2 faceless. Bits 0-1 (mask 3) hold aggregateKind, so its compact
           * value must fit in two bits. Bit 7 is the only unused bit. For example, nameSurrogate
           * and faceless both true gives 64 + 4 = 68, plus the kind bits. Shift and mask here must
           * match the getters and setters below, or flags will read each other's bits.
           */
          private byte _compact0 =
            (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 1 << 6)
                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 1 << 5)
                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 1 << 4)
                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 1 << 3)
                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 1 << 2)
                   | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgAggregateKind.NORMAL), 0, 3));
          /**
           * Long.MIN_VALUE means "no object id". exportProperties skips it, so an id of 0 is still
           * exported.
           */
          private long myObjectId = Long.MIN_VALUE;

          public long getObjectId() {return myObjectId;}

          public void setObjectId(long objectId) {
            // The frozen check runs before the assignment, so a frozen element rejects the change
            // without being modified.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          public @NotNull String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names pass through the model's deduplicate, as their initial value does, so equal
            // names can share one instance.
            myName = GPlumImplModel.deduplicate(name);
          }

          public boolean isNameSurrogate() {
            // Reads bit 6 of _compact0. This offset and mask must match setNameSurrogate and the
            // initializer.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 1 << 6));
          }

          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 1 << 6);
          }

          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 1 << 5));
          }

          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 1 << 5);
          }

          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 1 << 4));
          }

          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 1 << 4);
          }

          @Nullable private String myComment = null;

          @Override
          public @Nullable String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = GPlumImplModel.deduplicateNullable(comment);
          }

          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 1 << 3));
          }

          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 1 << 3);
          }

          @Nullable private String myOwner = null;

          @Override
          public @Nullable String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = GPlumImplModel.deduplicateNullable(owner);
          }

          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 1 << 2));
          }

          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 2, 1 << 2);
          }

          private int mySourceTextLength = 0;

          public int getSourceTextLength() {return mySourceTextLength;}

          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            mySourceTextLength = sourceTextLength;
          }

          private long myStateNumber = 0L;

          public long getStateNumber() {return myStateNumber;}

          public void setStateNumber(long stateNumber) {
            checkFrozen();
            myStateNumber = stateNumber;
          }

          @Nullable private String myTransition = null;

          @Override
          public @Nullable String getTransition() {
            return myTransition;
          }

          @Override
          public void setTransition(@Nullable String transition) {
            checkFrozen();
            myTransition = GPlumImplModel.deduplicateNullable(transition);
          }

          /**
           * Unlike objectId and sortOperatorId, this id uses 0 as its unset value, and
           * exportProperties skips it only when it is 0.
           */
          private long myTransitionId = 0L;

          public long getTransitionId() {return myTransitionId;}

          public void setTransitionId(long transitionId) {
            checkFrozen();
            myTransitionId = transitionId;
          }

          @Nullable private String myFinal = null;

          @Override
          public @Nullable String getFinal() {
            return myFinal;
          }

          /**
           * The parameter cannot be named final because that is a Java keyword.
           */
          @Override
          public void setFinal(@Nullable String finnal) {
            checkFrozen();
            myFinal = GPlumImplModel.deduplicateNullable(finnal);
          }

          private long myFinalId = 0L;

          public long getFinalId() {return myFinalId;}

          public void setFinalId(long finalId) {
            checkFrozen();
            myFinalId = finalId;
          }

          @NotNull private DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

          @Override
          public @NotNull DataType getTransitionDataType() {
            return myTransitionDataType;
          }

          @Override
          public void setTransitionDataType(@NotNull DataType transitionDataType) {
            checkFrozen();
            myTransitionDataType = transitionDataType;
          }

          @Nullable private String myInitialValue = null;

          @Override
          public @Nullable String getInitialValue() {
            return myInitialValue;
          }

          @Override
          public void setInitialValue(@Nullable String initialValue) {
            checkFrozen();
            myInitialValue = GPlumImplModel.deduplicateNullable(initialValue);
          }

          /**
           * Long.MIN_VALUE is the unset marker here, as for objectId. It is not 0 like
           * transitionId and finalId.
           */
          private long mySortOperatorId = Long.MIN_VALUE;

          public long getSortOperatorId() {return mySortOperatorId;}

          public void setSortOperatorId(long sortOperatorId) {
            checkFrozen();
            mySortOperatorId = sortOperatorId;
          }

          @Nullable private String mySortOperator = null;

          @Override
          public @Nullable String getSortOperator() {
            return mySortOperator;
          }

          @Override
          public void setSortOperator(@Nullable String sortOperator) {
            checkFrozen();
            mySortOperator = GPlumImplModel.deduplicateNullable(sortOperator);
          }

          /**
           * Bits 0-1 of _compact0. The default compact value decodes to PgAggregateKind.NORMAL,
           * which exportProperties omits.
           */
          public @NotNull PgAggregateKind getAggregateKind() {
            return PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgAggregateKind.class);
          }

          public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
            checkFrozen();
            // Only bits 0-1 are rewritten. The boolean flags in bits 2-6 are kept.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(aggregateKind), 0, 3);
          }

          private int myDirectArgs = 0;

          public int getDirectArgs() {return myDirectArgs;}

          public void setDirectArgs(int directArgs) {
            checkFrozen();
            myDirectArgs = directArgs;
          }

          /**
           * Always null. Only the routine name and id are stored, so no routine is resolved here.
           */
          @Override
          public @Nullable GPlumRoutine getTransitionRef() {
            return null;
          }

          /**
           * Always null. The final routine is known only through getFinal and getFinalId.
           */
          @Override
          public @Nullable GPlumRoutine getFinalRef() {
            return null;
          }

          /**
           * Always null. The sort operator is known only through getSortOperator and
           * getSortOperatorId.
           */
          @Override
          public @Nullable GPlumOperator getSortOperatorRef() {
            return null;
          }

          /**
           * Always false, consistent with getFamilies being empty.
           */
          public boolean hasChildren() {
            return false;
          }

          /**
           * Emits only values that differ from the field defaults. The defaults are NO_NAME, null,
           * false, 0, NO_DATA_TYPE, NORMAL, and Long.MIN_VALUE for the two ids that use it.
           * Changing a field's initial value without changing its test here would drop or add keys
           * in the exported set.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            // Tests the MIN_VALUE sentinel, not 0, so an object id of 0 is exported.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // An unnamed element has the shared NO_NAME placeholder, and no Name key is exported
            // for it.
            if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(name));
            }
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) {
              consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            boolean nameScripted = isNameScripted();
            if (nameScripted) {
              consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) {
              consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            String comment = getComment();
            if (comment != null) {
              consumer.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            int sourceTextLength = getSourceTextLength();
            if (sourceTextLength != 0) {
              consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            }
            long stateNumber = getStateNumber();
            if (stateNumber != 0) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            String transition = getTransition();
            if (transition != null) {
              consumer.accept("Transition", PropertyConverter.export(transition));
            }
            long transitionId = getTransitionId();
            if (transitionId != 0) {
              consumer.accept("TransitionId", PropertyConverter.export(transitionId));
            }
            String finnal = getFinal();
            if (finnal != null) {
              consumer.accept("Final", PropertyConverter.export(finnal));
            }
            long finalId = getFinalId();
            if (finalId != 0) {
              consumer.accept("FinalId", PropertyConverter.export(finalId));
            }
            DataType transitionDataType = getTransitionDataType();
            // NO_DATA_TYPE is the "no transition type" default, and no key is exported for it.
            if (transitionDataType != null && !GPlumImplModel.eq(transitionDataType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("TransitionDataType", PropertyConverter.export(transitionDataType));
            }
            String initialValue = getInitialValue();
            if (initialValue != null) {
              consumer.accept("InitialValue", PropertyConverter.export(initialValue));
            }
            long sortOperatorId = getSortOperatorId();
            if (sortOperatorId != Long.MIN_VALUE) {
              consumer.accept("SortOperatorId", PropertyConverter.export(sortOperatorId));
            }
            String sortOperator = getSortOperator();
            if (sortOperator != null) {
              consumer.accept("SortOperator", PropertyConverter.export(sortOperator));
            }
            PgAggregateKind aggregateKind = getAggregateKind();
            // NORMAL is the default kind set by the _compact0 initializer, so only other kinds are
            // exported.
            if (aggregateKind != null && !GPlumImplModel.eq(aggregateKind, PgAggregateKind.NORMAL)) {
              consumer.accept("AggregateKind", PropertyConverter.export(aggregateKind));
            }
            int directArgs = getDirectArgs();
            if (directArgs != 0) {
              consumer.accept("DirectArgs", PropertyConverter.export(directArgs));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Import goes through the model's shared routine, which has to accept the key names
            // written by exportProperties.
            GPlumImplModel.importProperties(this, _properties);
          }
        }
      }
    }
  }
}
