package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgPropertyConverter;
import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    // Boolean and nullable enum properties packed into one byte
    private short _compact0 = (short) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                       PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {

        /**
         * Light form of an aggregate. Properties live in plain fields, every setter calls
         * checkFrozen before writing, and references to routines and operators are kept only as
         * names and ids. The boolean and enum flags share the _compact0 short.
         */
        static final class LightAggregate extends BaseModel.LightBaseRegularElement implements PgAggregate {

          /**
           * Zero marks the id as unset: export skips it and import falls back to it. The other id
           * fields in this class follow the same rule, apart from the two that use Long.MIN_VALUE.
           */
          private long myInverseTransitionId = 0;
          @Override
          public long getInverseTransitionId() {
            return myInverseTransitionId;
          }

          @Override
          public void setInverseTransitionId(long inverseTransitionId) {
            checkFrozen();
            myInverseTransitionId = inverseTransitionId;
          }

          @NotNull
          private DataType myMovingStateType = ModelConsts.NO_DATA_TYPE;
          @Override
          @NotNull
          public DataType getMovingStateType() {
            DataType myMovingStateType = this.myMovingStateType;
            if (myMovingStateType == null) {
              $$$reportNull$$$0(19);
            }
            return myMovingStateType;
          }

          @Override
          public void setMovingStateType(@NotNull DataType movingStateType) {
            // Null breaks the @NotNull contract and is reported before the frozen check.
            if (movingStateType == null) {
              $$$reportNull$$$0(20);
            }
            checkFrozen();
            myMovingStateType = movingStateType;
          }

          private long myMovingStateSize = 0;
          @Override
          public long getMovingStateSize() {
            return myMovingStateSize;
          }

          @Override
          public void setMovingStateSize(long movingStateSize) {
            checkFrozen();
            myMovingStateSize = movingStateSize;
          }

          @Nullable
          private String myMovingFinal = null;
          @Override
          @Nullable
          public String getMovingFinal() {
            return myMovingFinal;
          }

          @Override
          public void setMovingFinal(@Nullable String movingFinal) {
            checkFrozen();
            // Strings pass through PgImplModel.deduplicateNullable, which receives null when a
            // value is unset. Export omits null strings, and import sets null for an absent key.
            myMovingFinal = PgImplModel.deduplicateNullable(movingFinal);
          }

          private long myMovingFinalId = 0;
          @Override
          public long getMovingFinalId() {
            return myMovingFinalId;
          }

          @Override
          public void setMovingFinalId(long movingFinalId) {
            checkFrozen();
            myMovingFinalId = movingFinalId;
          }

          @Override
          public boolean isMovingFinalExtra() {
            // The flag shares _compact0 with the concurrency kind. The getter and setter must pass
            // the same arguments (4, 16), and changing them can let this flag overwrite the kind
            // stored with (0, 3).
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setMovingFinalExtra(boolean movingFinalExtra) {
            checkFrozen();
            // applyCompact yields a wider value. The cast keeps its low 16 bits, which is all that
            // _compact0 holds.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(movingFinalExtra), 4, 16);
          }

          @Nullable
          private String myMovingInitialValue = null;
          @Override
          @Nullable
          public String getMovingInitialValue() {
            return myMovingInitialValue;
          }

          @Override
          public void setMovingInitialValue(@Nullable String movingInitialValue) {
            checkFrozen();
            myMovingInitialValue = PgImplModel.deduplicateNullable(movingInitialValue);
          }

          @Nullable
          private String myCombine = null;
          @Override
          @Nullable
          public String getCombine() {
            return myCombine;
          }

          @Override
          public void setCombine(@Nullable String combine) {
            checkFrozen();
            myCombine = PgImplModel.deduplicateNullable(combine);
          }

          private long myCombineId = 0;
          @Override
          public long getCombineId() {
            return myCombineId;
          }

          @Override
          public void setCombineId(long combineId) {
            checkFrozen();
            myCombineId = combineId;
          }

          @Nullable
          private String mySerialization = null;
          @Override
          @Nullable
          public String getSerialization() {
            return mySerialization;
          }

          @Override
          public void setSerialization(@Nullable String serialization) {
            checkFrozen();
            mySerialization = PgImplModel.deduplicateNullable(serialization);
          }

          private long mySerializationId = 0;
          @Override
          public long getSerializationId() {
            return mySerializationId;
          }

          @Override
          public void setSerializationId(long serializationId) {
            checkFrozen();
            mySerializationId = serializationId;
          }

          @Nullable
          private String myDeserialization = null;
          @Override
          @Nullable
          public String getDeserialization() {
            return myDeserialization;
          }

          @Override
          public void setDeserialization(@Nullable String deserialization) {
            checkFrozen();
            myDeserialization = PgImplModel.deduplicateNullable(deserialization);
          }

          private long myDeserializationId = 0;
          @Override
          public long getDeserializationId() {
            return myDeserializationId;
          }

          @Override
          public void setDeserializationId(long deserializationId) {
            checkFrozen();
            myDeserializationId = deserializationId;
          }

          @Override
          @NotNull
          public PgRoutineConcurrencyKind getConcurrencyKind() {
            // The packed slot can also hold a null enum. This getter reports that against its
            // @NotNull contract, and exportProperties still checks the result for null.
            PgRoutineConcurrencyKind kind = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgRoutineConcurrencyKind.class);
            if (kind == null) {
              $$$reportNull$$$0(21);
            }
            return kind;
          }

          @Override
          public void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind) {
            if (concurrencyKind == null) {
              $$$reportNull$$$0(22);
            }
            checkFrozen();
            // Must use the same (0, 3) arguments as getConcurrencyKind, and must not share the
            // slot used by the moving-final-extra flag.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(concurrencyKind), 0, 3);
          }

          /**
           * Only the name and id of each referenced routine or operator are stored, never the
           * resolved object, so every ...Ref getter here returns null. Callers need the matching
           * name or id instead.
           */
          @Override
          @Nullable
          public PgRoutine getTransitionRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getFinalRef() {
            return null;
          }

          @Override
          @Nullable
          public PgOperator getSortOperatorRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getMovingTransitionRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getInverseTransitionRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getMovingFinalRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getCombineRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getSerializationRef() {
            return null;
          }

          @Override
          @Nullable
          public PgRoutine getDeserializationRef() {
            return null;
          }

          /**
           * An aggregate has no child elements in this model.
           */
          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) {
              $$$reportNull$$$0(23);
            }
            // Each property is written only when it differs from its default, and importProperties
            // restores exactly these defaults for missing keys. For example, an aggregate whose
            // only non-default values are Name "agg" and CombineId 42 exports just those two
            // entries.
            long objectId = getObjectId();
            // ObjectId and SortOperatorId use Long.MIN_VALUE as their unset value, while the other
            // ids use 0. This skip and the import fallback must use the same value.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // A null name or NO_NAME counts as unset. Import puts NO_NAME back when the key is
            // absent.
            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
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
            // Both data-type properties treat NO_DATA_TYPE, not only null, as unset. This matches
            // the fallback used in importProperties.
            if (transitionDataType != null && !PgImplModel.eq(transitionDataType, ModelConsts.NO_DATA_TYPE)) {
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
            // NORMAL is the default aggregate kind, so it is never written. Import sets NORMAL
            // when the key is missing.
            if (aggregateKind != null && !PgImplModel.eq(aggregateKind, PgAggregateKind.NORMAL)) {
              consumer.accept("AggregateKind", PropertyConverter.export(aggregateKind));
            }
            int directArgs = getDirectArgs();
            if (directArgs != 0) {
              consumer.accept("DirectArgs", PropertyConverter.export(directArgs));
            }
            long stateSize = getStateSize();
            if (stateSize != 0) {
              consumer.accept("StateSize", PropertyConverter.export(stateSize));
            }
            boolean finalExtra = isFinalExtra();
            if (finalExtra) {
              consumer.accept("FinalExtra", PropertyConverter.export(finalExtra));
            }
            String movingTransition = getMovingTransition();
            if (movingTransition != null) {
              consumer.accept("MovingTransition", PropertyConverter.export(movingTransition));
            }
            long movingTransitionId = getMovingTransitionId();
            if (movingTransitionId != 0) {
              consumer.accept("MovingTransitionId", PropertyConverter.export(movingTransitionId));
            }
            String inverseTransition = getInverseTransition();
            if (inverseTransition != null) {
              consumer.accept("InverseTransition", PropertyConverter.export(inverseTransition));
            }
            long inverseTransitionId = getInverseTransitionId();
            if (inverseTransitionId != 0) {
              consumer.accept("InverseTransitionId", PropertyConverter.export(inverseTransitionId));
            }
            DataType movingStateType = getMovingStateType();
            if (movingStateType != null && !PgImplModel.eq(movingStateType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("MovingStateType", PropertyConverter.export(movingStateType));
            }
            long movingStateSize = getMovingStateSize();
            if (movingStateSize != 0) {
              consumer.accept("MovingStateSize", PropertyConverter.export(movingStateSize));
            }
            String movingFinal = getMovingFinal();
            if (movingFinal != null) {
              consumer.accept("MovingFinal", PropertyConverter.export(movingFinal));
            }
            long movingFinalId = getMovingFinalId();
            if (movingFinalId != 0) {
              consumer.accept("MovingFinalId", PropertyConverter.export(movingFinalId));
            }
            boolean movingFinalExtra = isMovingFinalExtra();
            if (movingFinalExtra) {
              consumer.accept("MovingFinalExtra", PropertyConverter.export(movingFinalExtra));
            }
            String movingInitialValue = getMovingInitialValue();
            if (movingInitialValue != null) {
              consumer.accept("MovingInitialValue", PropertyConverter.export(movingInitialValue));
            }
            String combine = getCombine();
            if (combine != null) {
              consumer.accept("Combine", PropertyConverter.export(combine));
            }
            long combineId = getCombineId();
            if (combineId != 0) {
              consumer.accept("CombineId", PropertyConverter.export(combineId));
            }
            String serialization = getSerialization();
            if (serialization != null) {
              consumer.accept("Serialization", PropertyConverter.export(serialization));
            }
            long serializationId = getSerializationId();
            if (serializationId != 0) {
              consumer.accept("SerializationId", PropertyConverter.export(serializationId));
            }
            String deserialization = getDeserialization();
            if (deserialization != null) {
              consumer.accept("Deserialization", PropertyConverter.export(deserialization));
            }
            long deserializationId = getDeserializationId();
            if (deserializationId != 0) {
              consumer.accept("DeserializationId", PropertyConverter.export(deserializationId));
            }
            PgRoutineConcurrencyKind concurrencyKind = getConcurrencyKind();
            // UNSAFE is the default concurrency kind and is likewise omitted. A missing key
            // imports as UNSAFE.
            if (concurrencyKind != null && !PgImplModel.eq(concurrencyKind, PgRoutineConcurrencyKind.UNSAFE)) {
              consumer.accept("ConcurrencyKind", PropertyConverter.export(concurrencyKind));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(24);
            }
            // Delegates to the static form, which accepts any PgAggregate, so every implementation
            // shares one set of key names and defaults.
            importProperties(this, _properties);
          }

          /**
           * Sets every property of _obj from the map, and every key is optional. All setters call
           * checkFrozen, so _obj must not be frozen.
           */
          static void importProperties(@NotNull PgAggregate _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(25);
            }
            if (_properties == null) {
              $$$reportNull$$$0(26);
            }
            // All keys are read before any setter runs. An absent key yields null here and selects
            // the default in the matching setter call below.
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String sourceTextLength = _properties.get("SourceTextLength");
            String stateNumber = _properties.get("StateNumber");
            String transition = _properties.get("Transition");
            String transitionId = _properties.get("TransitionId");
            String finnal = _properties.get("Final");
            String finalId = _properties.get("FinalId");
            String transitionDataType = _properties.get("TransitionDataType");
            String initialValue = _properties.get("InitialValue");
            String sortOperatorId = _properties.get("SortOperatorId");
            String sortOperator = _properties.get("SortOperator");
            String aggregateKind = _properties.get("AggregateKind");
            String directArgs = _properties.get("DirectArgs");
            String stateSize = _properties.get("StateSize");
            String finalExtra = _properties.get("FinalExtra");
            String movingTransition = _properties.get("MovingTransition");
            String movingTransitionId = _properties.get("MovingTransitionId");
            String inverseTransition = _properties.get("InverseTransition");
            String inverseTransitionId = _properties.get("InverseTransitionId");
            String movingStateType = _properties.get("MovingStateType");
            String movingStateSize = _properties.get("MovingStateSize");
            String movingFinal = _properties.get("MovingFinal");
            String movingFinalId = _properties.get("MovingFinalId");
            String movingFinalExtra = _properties.get("MovingFinalExtra");
            String movingInitialValue = _properties.get("MovingInitialValue");
            String combine = _properties.get("Combine");
            String combineId = _properties.get("CombineId");
            String serialization = _properties.get("Serialization");
            String serializationId = _properties.get("SerializationId");
            String deserialization = _properties.get("Deserialization");
            String deserializationId = _properties.get("DeserializationId");
            String concurrencyKind = _properties.get("ConcurrencyKind");
            // Every setter runs even when its key is absent, so importing resets a missing
            // property to its default instead of keeping the previous value. These defaults must
            // equal the values exportProperties skips, or a round trip changes the object.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
            _obj.setTransition(transition != null ? PropertyConverter.importString(transition) : null);
            _obj.setTransitionId(transitionId != null ? PropertyConverter.importLong(transitionId) : 0);
            _obj.setFinal(finnal != null ? PropertyConverter.importString(finnal) : null);
            _obj.setFinalId(finalId != null ? PropertyConverter.importLong(finalId) : 0);
            _obj.setTransitionDataType(transitionDataType != null ? PropertyConverter.importDataType(transitionDataType) : ModelConsts.NO_DATA_TYPE);
            _obj.setInitialValue(initialValue != null ? PropertyConverter.importString(initialValue) : null);
            _obj.setSortOperatorId(sortOperatorId != null ? PropertyConverter.importLong(sortOperatorId) : Long.MIN_VALUE);
            _obj.setSortOperator(sortOperator != null ? PropertyConverter.importString(sortOperator) : null);
            // Aggregate kind is parsed by PgGPlumBasePropertyConverter, while concurrency kind
            // below uses PgPropertyConverter. Each enum must be exported in a form its own
            // converter reads back.
            _obj.setAggregateKind(aggregateKind != null ? PgGPlumBasePropertyConverter.importPgAggregateKind(aggregateKind) : PgAggregateKind.NORMAL);
            _obj.setDirectArgs(directArgs != null ? PropertyConverter.importInt(directArgs) : 0);
            _obj.setStateSize(stateSize != null ? PropertyConverter.importLong(stateSize) : 0);
            _obj.setFinalExtra(finalExtra != null ? PropertyConverter.importBoolean(finalExtra) : false);
            _obj.setMovingTransition(movingTransition != null ? PropertyConverter.importString(movingTransition) : null);
            _obj.setMovingTransitionId(movingTransitionId != null ? PropertyConverter.importLong(movingTransitionId) : 0);
            _obj.setInverseTransition(inverseTransition != null ? PropertyConverter.importString(inverseTransition) : null);
            _obj.setInverseTransitionId(inverseTransitionId != null ? PropertyConverter.importLong(inverseTransitionId) : 0);
            _obj.setMovingStateType(movingStateType != null ? PropertyConverter.importDataType(movingStateType) : ModelConsts.NO_DATA_TYPE);
            _obj.setMovingStateSize(movingStateSize != null ? PropertyConverter.importLong(movingStateSize) : 0);
            _obj.setMovingFinal(movingFinal != null ? PropertyConverter.importString(movingFinal) : null);
            _obj.setMovingFinalId(movingFinalId != null ? PropertyConverter.importLong(movingFinalId) : 0);
            _obj.setMovingFinalExtra(movingFinalExtra != null ? PropertyConverter.importBoolean(movingFinalExtra) : false);
            _obj.setMovingInitialValue(movingInitialValue != null ? PropertyConverter.importString(movingInitialValue) : null);
            _obj.setCombine(combine != null ? PropertyConverter.importString(combine) : null);
            _obj.setCombineId(combineId != null ? PropertyConverter.importLong(combineId) : 0);
            _obj.setSerialization(serialization != null ? PropertyConverter.importString(serialization) : null);
            _obj.setSerializationId(serializationId != null ? PropertyConverter.importLong(serializationId) : 0);
            _obj.setDeserialization(deserialization != null ? PropertyConverter.importString(deserialization) : null);
            _obj.setDeserializationId(deserializationId != null ? PropertyConverter.importLong(deserializationId) : 0);
            _obj.setConcurrencyKind(concurrencyKind != null ? PgPropertyConverter.importPgRoutineConcurrencyKind(concurrencyKind) : PgRoutineConcurrencyKind.UNSAFE);
          }
        }
      }
    }
  }
}
