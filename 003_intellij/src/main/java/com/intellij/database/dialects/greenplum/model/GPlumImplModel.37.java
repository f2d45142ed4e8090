package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgOperatorKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * The factory casts its argument, so it must receive a ModelTextStorage.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM,
    LightRoot.META,
    GPlumModel.class,
    textStorage -> new GPlumImplModel((ModelTextStorage) textStorage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES
    };

    /**
     * Defaults are positional: entry i is the default of _PROPERTIES[i], so both arrays must keep
     * the same length and order when a property is added.
     */
    static final Object[] _DEFAULTS = new Object[]{
      null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };

    /**
     * The root declares no references.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {

      /**
       * Positional defaults, one per property of the database element, in the same order as its
       * properties.
       */
      static final Object[] _DEFAULTS = new Object[]{
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE
      };

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        TABLESPACE_REF
      };

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {

        static final Object[] _DEFAULTS = new Object[]{
          null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false
        };

        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightOperator extends BaseModel.LightBaseRegularElement implements GPlumOperator {

          /**
           * Properties are listed alphabetically, and _DEFAULTS follows the same order.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{
            CALL_ROUTINE_NAME, COMMENT, FACELESS, LEFT_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE,
            OBJECT_ID, OPERATOR_KIND, OUTDATED, OWNER, RESULT_TYPE, RIGHT_TYPE, STATE_NUMBER
          };

          /**
           * Index-aligned with _PROPERTIES above, 15 entries each; for example OBJECT_ID at index
           * 8 defaults to Long.MIN_VALUE and OPERATOR_KIND at index 9 to UNKNOWN.
           */
          static final Object[] _DEFAULTS = new Object[]{
            null, null, false, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, PgOperatorKind.UNKNOWN, false, null, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_DATA_TYPE, 0L
          };

          static final long _INTERNAL = 4181L;

          static final BasicMetaReference<GPlumOperator, ?>[] _REFERENCES = null;

          /**
           * The final (BasicMetaObject[]) null passes a null varargs array rather than an array
           * holding one null element.
           */
          static BasicMetaObject<GPlumOperator> META = new BasicMetaObject<>(
            ObjectKind.OPERATOR,
            GPlumOperator.class,
            LightOperator::new,
            LightOperator::importProperties,
            _PROPERTIES,
            _REFERENCES,
            _DEFAULTS,
            _INTERNAL,
            (BasicMetaObject[]) null);

          @Override
          @NotNull
          public BasicMetaObject<GPlumOperator> getMetaObject() {
            return META;
          }
        }
      }
    }
  }
}
