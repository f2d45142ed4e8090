package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import java.util.Collections;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    /**
     * Properties are listed alphabetically, and _DEFAULTS is read by the same position, so
     * inserting or reordering a property here means moving its default to the same index.
     */
    final static BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE
      , DBMS
      , GRANTS
      , OUTDATED
      , SERVER_VERSION
      , STARTUP_TIME
      , TIME_ZONES
    };

    /**
     * Position-matched to _PROPERTIES: DATE_STYLE and SERVER_VERSION are null, DBMS is POSTGRES,
     * STARTUP_TIME is 0L and TIME_ZONES is an empty map.
     */
    final static Object[] _DEFAULTS = {
      null
      , Dbms.POSTGRES
      , PgObjectGrantController.INSTANCE.getNoGrants()
      , false
      , null
      , 0L
      , Collections.emptyMap()
    };

    /**
     * Null rather than an empty array: the root declares no references.
     */
    final static BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      /**
       * Fifteen positional defaults; each entry must stay at the index of the property it belongs
       * to.
       */
      final static Object[] _DEFAULTS = {
        null
        , false
        , false
        , PgObjectGrantController.INSTANCE.getNoGrants()
        , 0L
        , ModelConsts.NO_NAME
        , false
        , false
        , false
        , Long.MIN_VALUE
        , false
        , null
        , Collections.emptySet()
        , false
        , Long.MIN_VALUE
      };

      /**
       * The tablespace reference is the only one a database declares.
       */
      final static BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {
        TABLESPACE_REF
      };

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        final static Object[] _DEFAULTS = {
          null
          , false
          , false
          , PgObjectGrantController.INSTANCE.getNoGrants()
          , 0L
          , null
          , 0
          , ModelConsts.NO_NAME
          , false
          , false
          , false
          , Long.MIN_VALUE
          , false
          , null
          , 0L
          , false
        };

        final static BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightAggregate extends BaseModel.LightBaseRegularElement implements PgAggregate {
          final static BasicMetaProperty<?>[] _PROPERTIES = {
            AGGREGATE_KIND
            , COMBINE
            , COMBINE_ID
            , COMMENT
            , CONCURRENCY_KIND
            , DESERIALIZATION
            , DESERIALIZATION_ID
            , DIRECT_ARGS
            , FACELESS
            , FINAL
            , FINAL_EXTRA
            , FINAL_ID
            , INITIAL_VALUE
            , INVERSE_TRANSITION
            , INVERSE_TRANSITION_ID
            , MOVING_FINAL
            , MOVING_FINAL_EXTRA
            , MOVING_FINAL_ID
            , MOVING_INITIAL_VALUE
            , MOVING_STATE_SIZE
            , MOVING_STATE_TYPE
            , MOVING_TRANSITION
            , MOVING_TRANSITION_ID
            , NAME
            , NAME_QUOTED
            , NAME_SCRIPTED
            , NAME_SURROGATE
            , OBJECT_ID
            , OUTDATED
            , OWNER
            , SERIALIZATION
            , SERIALIZATION_ID
            , SORT_OPERATOR
            , SORT_OPERATOR_ID
            , SOURCE_TEXT_LENGTH
            , STATE_NUMBER
            , STATE_SIZE
            , TRANSITION
            , TRANSITION_DATA_TYPE
            , TRANSITION_ID
          };

          /**
           * Forty entries, one per property above: AGGREGATE_KIND starts as NORMAL,
           * CONCURRENCY_KIND as UNSAFE, NAME as NO_NAME and OBJECT_ID as Long.MIN_VALUE. Most
           * other _ID properties start at 0L.
           */
          final static Object[] _DEFAULTS = {
            PgAggregateKind.NORMAL
            , null
            , 0L
            , null
            , PgRoutineConcurrencyKind.UNSAFE
            , null
            , 0L
            , 0
            , false
            , null
            , false
            , 0L
            , null
            , null
            , 0L
            , null
            , false
            , 0L
            , null
            , 0L
            , ModelConsts.NO_DATA_TYPE
            , null
            , 0L
            , ModelConsts.NO_NAME
            , false
            , false
            , false
            , Long.MIN_VALUE
            , false
            , null
            , null
            , 0L
            , null
            , Long.MIN_VALUE
            , 0
            , 0L
            , 0L
            , null
            , ModelConsts.NO_DATA_TYPE
            , 0L
          };

          final static long _INTERNAL = 148482693489L;
          /**
           * Each entry pairs with a property in _PROPERTIES and its _ID companion, such as COMBINE
           * and COMBINE_ID.
           */
          final static BasicMetaReference<PgAggregate, ?>[] _REFERENCES = {
            COMBINE_REF_REF
            , DESERIALIZATION_REF_REF
            , FINAL_REF_REF
            , INVERSE_TRANSITION_REF_REF
            , MOVING_FINAL_REF_REF
            , MOVING_TRANSITION_REF_REF
            , SERIALIZATION_REF_REF
            , SORT_OPERATOR_REF_REF
            , TRANSITION_REF_REF};
        }
      }
    }
  }
}
