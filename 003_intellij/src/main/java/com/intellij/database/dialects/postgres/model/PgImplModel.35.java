package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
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
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage, so it only accepts that storage
   * type.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, s -> new PgImplModel((ModelTextStorage)s));

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    /**
     * Indexed in step with _PROPERTIES below, seven entries each; for example, index 1 (DBMS)
     * defaults to POSTGRES and index 5 (STARTUP_TIME) to 0.
     */
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null,
      0L, Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]
    {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    //Databases

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
        0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      //Schemas

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
          0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        //Operators

        static final class LightOperator extends LightBaseRegularElement implements PgOperator {
          /**
           * Each entry is the default for the property at the same index in _PROPERTIES, so both
           * arrays must stay the same length and in the same order. Adding, removing or reordering
           * a property without its default shifts every later value onto the wrong property.
           */
          static final Object[] _DEFAULTS = new Object[]
            {null, null, false, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, PgOperatorKind.UNKNOWN, false, null, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_DATA_TYPE, 0L};
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]
            {CALL_ROUTINE_NAME, COMMENT, FACELESS, LEFT_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPERATOR_KIND, OUTDATED, OWNER, RESULT_TYPE, RIGHT_TYPE, STATE_NUMBER};
          static final long _INTERNAL = 4181L;
          /**
           * Null means an operator has no meta references to resolve, unlike a database with
           * TABLESPACE_REF.
           */
          static final BasicMetaReference<PgOperator, ?>[] _REFERENCES = null;

          /**
           * Ties the operator kind to its constructor, its importer and the parallel property and
           * default arrays above.
           */
          static BasicMetaObject<PgOperator> META =
            new BasicMetaObject<>(ObjectKind.OPERATOR, PgOperator.class, LightOperator::new, LightOperator::importProperties,
              _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

          /**
           * Copies string-encoded properties onto the operator by their exact property names. Any
           * absent key gets the same value as that property's entry in _DEFAULTS, so importing an
           * empty map leaves a fresh operator unchanged. Keys the method does not read are
           * ignored.
           */
          static void importProperties(@NotNull PgOperator _obj, @NotNull Map<String,String> _properties) {
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String stateNumber = _properties.get("StateNumber");
            String operatorKind = _properties.get("OperatorKind");
            String callRoutineName = _properties.get("CallRoutineName");
            String leftType = _properties.get("LeftType");
            String rightType = _properties.get("RightType");
            String resultType = _properties.get("ResultType");
            // Long.MIN_VALUE matches the OBJECT_ID default in _DEFAULTS; the other fallbacks below
            // keep the same agreement.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setOperatorKind(operatorKind != null ? PgBasePropertyConverter.importPgOperatorKind(operatorKind) : PgOperatorKind.UNKNOWN);
            _obj.setCallRoutineName(callRoutineName != null ? PropertyConverter.importString(callRoutineName) : null);
            _obj.setLeftType(leftType != null ? PropertyConverter.importDataType(leftType) : ModelConsts.NO_DATA_TYPE);
            _obj.setRightType(rightType != null ? PropertyConverter.importDataType(rightType) : ModelConsts.NO_DATA_TYPE);
            _obj.setResultType(resultType != null ? PropertyConverter.importDataType(resultType) : ModelConsts.NO_DATA_TYPE);
          }

          @Override
          public @NotNull BasicMetaObject<PgOperator> getMetaObject() {
            return META;
          }
        }
      }
    }
  }

}
