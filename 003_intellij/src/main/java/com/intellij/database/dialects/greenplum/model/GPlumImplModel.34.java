package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Class nesting follows containment: Root holds Database, Database holds Schema, and Schema
   * holds Aggregate.
   */
  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES
    };
    /**
     * Entry i is the default for _PROPERTIES[i]. For example, DBMS maps to Dbms.GREENPLUM and
     * TIME_ZONES maps to an empty map.
     */
    static final Object[] _DEFAULTS = new Object[]{
      null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      static final Object[] _DEFAULTS =
        new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE,
          false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
        TABLESPACE_REF
      };


      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        static final Object[] _DEFAULTS = new Object[]{
          null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE,
          false, null, 0L, false
        };
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightAggregate extends LightBaseRegularElement implements GPlumAggregate {
          /**
           * Reads properties by exact, case-sensitive key. A key that is absent, or maps to null,
           * gets the same default that _DEFAULTS holds, so an empty map leaves a default
           * aggregate. Keys that are not listed are ignored.
           */
          static void importProperties(@NotNull GPlumAggregate _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) $$$reportNull$$$0(21);
            if (_properties == null) $$$reportNull$$$0(22);
            final String aggregateKind = _properties.get("AggregateKind");
            final String comment = _properties.get("Comment");
            final String directArgs = _properties.get("DirectArgs");
            final String faceless = _properties.get("Faceless");
            final String final_ = _properties.get("Final");
            final String finalId = _properties.get("FinalId");
            final String initialValue = _properties.get("InitialValue");
            final String name = _properties.get("Name");
            final String nameQuoted = _properties.get("NameQuoted");
            final String nameScripted = _properties.get("NameScripted");
            final String nameSurrogate = _properties.get("NameSurrogate");
            final String objectId = _properties.get("ObjectId");
            final String outdated = _properties.get("Outdated");
            final String owner = _properties.get("Owner");
            final String sortOperator = _properties.get("SortOperator");
            final String sortOperatorId = _properties.get("SortOperatorId");
            final String sourceTextLength = _properties.get("SourceTextLength");
            final String stateNumber = _properties.get("StateNumber");
            final String transition = _properties.get("Transition");
            final String transitionDataType = _properties.get("TransitionDataType");
            final String transitionId = _properties.get("TransitionId");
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
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setTransition(transition != null ? PropertyConverter.importString(transition) : null);
            _obj.setTransitionId(transitionId != null ? PropertyConverter.importLong(transitionId) : 0L);
            _obj.setFinal(final_ != null ? PropertyConverter.importString(final_) : null);
            _obj.setFinalId(finalId != null ? PropertyConverter.importLong(finalId) : 0L);
            // A missing type becomes ModelConsts.NO_DATA_TYPE rather than null, matching
            // _DEFAULTS.
            _obj.setTransitionDataType(transitionDataType != null ? PropertyConverter.importDataType(transitionDataType) : ModelConsts.NO_DATA_TYPE);
            _obj.setInitialValue(initialValue != null ? PropertyConverter.importString(initialValue) : null);
            _obj.setSortOperatorId(sortOperatorId != null ? PropertyConverter.importLong(sortOperatorId) : Long.MIN_VALUE);
            _obj.setSortOperator(sortOperator != null ? PropertyConverter.importString(sortOperator) : null);
            // The kind is parsed by the Postgres/Greenplum converter, not PropertyConverter. When
            // the key is missing it falls back to NORMAL, which is also the first default.
            _obj.setAggregateKind(aggregateKind != null ? PgGPlumBasePropertyConverter.importPgAggregateKind(aggregateKind) : PgAggregateKind.NORMAL);
            _obj.setDirectArgs(directArgs != null ? PropertyConverter.importInt(directArgs) : 0);
          }

          /**
           * Listed in alphabetical order. This order is the index that _DEFAULTS relies on.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
            AGGREGATE_KIND, COMMENT, DIRECT_ARGS, FACELESS, FINAL, FINAL_ID, INITIAL_VALUE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE
            , OBJECT_ID, OUTDATED, OWNER, SORT_OPERATOR, SORT_OPERATOR_ID, SOURCE_TEXT_LENGTH, STATE_NUMBER, TRANSITION, TRANSITION_DATA_TYPE
            , TRANSITION_ID
          };
          /**
           * Positional: entry i is the default for _PROPERTIES[i], so both arrays keep 21 entries
           * in the same order. Each value matches the fallback in importProperties, e.g. OBJECT_ID
           * and SORT_OPERATOR_ID default to Long.MIN_VALUE, but FINAL_ID and TRANSITION_ID default
           * to 0L. Adding or reordering a property means editing both arrays and the import.
           */
          static final Object[] _DEFAULTS = new Object[]{
            PgAggregateKind.NORMAL, null, 0, false, null, 0L, null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, null, Long.MIN_VALUE, 0, 0L,
            null, ModelConsts.NO_DATA_TYPE, 0L
          };
          static final long _INTERNAL = 164665L;
          /**
           * The three references cover the final, sort-operator and transition functions. Their
           * names and ids are imported as separate properties above.
           */
          static final BasicMetaReference<GPlumAggregate, ?>[] _REFERENCES = {
            FINAL_REF_REF, SORT_OPERATOR_REF_REF, TRANSITION_REF_REF
          };
        }
      }
    }
  }
}
