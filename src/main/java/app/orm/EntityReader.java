/*
 * Fills the fields of one entity object from the current row of an Android Cursor. The chained
 * setters supply the cursor, the entity, a shared map from entities to row ids, an owner field
 * name and a related entity. cursor, entity and savedEntities must be set before populate, which
 * dereferences all three. populate records the row id for the entity, then gives each field to the
 * loader matching its type.
 */
package app.orm;

import android.database.Cursor;

import app.orm.core.OrmDatabase;
import app.orm.loader.EntityFieldLoader;
import app.orm.loader.ListFieldLoader;
import app.orm.loader.OwnerFieldLoader;
import app.orm.loader.PlainFieldLoader;
import app.orm.util.ReflectionHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 类的功能：将Cursor当前行的数据填充到实体对象的字段中
 */
public class EntityReader {
    // cursor是结果数据游标
    public Cursor cursor;
    // 要填充的实体
    public Object entity;
    // 关联的对象
    public Object relatedEntity;
    // 实体与其Id的映射
    public Map<Object, Long> savedEntities;
    // 被束缚的字段
    public String ownerFieldName;

    public EntityReader() {
    }

    // 从当前游标行填充实体的各个字段
    public void populate() {
        //反射获取所有字段
        List<Field> fields = ReflectionHelper.getAllFields(entity.getClass());

        Cursor cursor = this.cursor;
        // The cursor must expose a column named ID. Its value is recorded as this entity's id.
        Long id = cursor.getLong(cursor.getColumnIndex("ID"));

        // The map is keyed by the entity object. An id is stored only once, so a later row for the
        // same entity keeps the first id.
        if (!savedEntities.containsKey(entity)) {
            savedEntities.put(entity, id);
        }
        //循环填充字段数据
        for (Field field : fields) {
            // Makes non-public fields writable by the loaders.
            field.setAccessible(true);
            Class fieldType = field.getType();
            // 根据字段类型选择加载方式
            if (OrmDatabase.isSugarEntity(fieldType)) {
                if (field.getName().equals(ownerFieldName)) {
                    new OwnerFieldLoader(field, cursor, entity, fieldType,
                            relatedEntity).load();
                } else {
                    new EntityFieldLoader(field, cursor, entity, fieldType).load();
                }
            } else if (fieldType.equals(List.class)) {
                new ListFieldLoader(field, cursor, entity, fieldType).load();
            } else {
                new PlainFieldLoader(field, cursor, entity, fieldType).load();
            }
        }
    }

    public EntityReader setCursor(Cursor cursor) {
        this.cursor = cursor;
        return this;
    }

    public EntityReader setSavedEntities(Map<Object, Long> savedEntities) {
        this.savedEntities = savedEntities;
        return this;
    }

    public EntityReader setEntity(Object entity) {
        this.entity = entity;
        return this;
    }

    public EntityReader setOwnerFieldName(String ownerFieldName) {
        this.ownerFieldName = ownerFieldName;
        return this;
    }

    public EntityReader setRelatedEntity(Object relatedEntity) {
        this.relatedEntity = relatedEntity;
        return this;
    }
}
