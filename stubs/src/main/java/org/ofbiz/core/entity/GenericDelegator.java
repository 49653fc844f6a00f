/*
 * Stand-in for the OFBiz entity engine's GenericDelegator (see README), on HSQLDB in memory: a table
 * for each entity of every entitydefs/entitymodel.xml on the classpath. Each condition writes its own
 * WHERE clause; every value is bound as a parameter.
 */
package org.ofbiz.core.entity;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelField;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericDelegator {
    private static final Map<String, GenericDelegator> delegators = new HashMap<>();
    private static final Map<String, String> SQL_TYPES = Map.of("numeric", "BIGINT", "integer", "INTEGER",
            "floating-point", "DOUBLE", "date-time", "TIMESTAMP", "very-long", "LONGVARCHAR",
            "blob", "VARBINARY(16777216)");

    private final Connection connection;
    private final Map<String, ModelEntity> entities = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();

    private GenericDelegator(String name) throws Exception {
        connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
        Enumeration<URL> models = getClass().getClassLoader().getResources("entitydefs/entitymodel.xml");
        while (models.hasMoreElements()) {
            try (InputStream in = models.nextElement().openStream()) {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("entity");
                for (int i = 0; i < nodes.getLength(); i++) {
                    createTable(new ModelEntity((Element) nodes.item(i)));
                }
            }
        }
    }

    public static synchronized GenericDelegator getGenericDelegator(String name) {
        try {
            if (!delegators.containsKey(name)) {
                delegators.put(name, new GenericDelegator(name));
            }
            return delegators.get(name);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the entity engine", e);
        }
    }

    private void createTable(ModelEntity entity) throws GenericEntityException {
        StringJoiner columns = new StringJoiner(", ", "CREATE TABLE " + entity.getTableName() + " (", "");
        for (ModelField field : entity.getFields()) {
            columns.add(field.getColName() + " " + SQL_TYPES.getOrDefault(field.getType(), "VARCHAR(255)"));
        }
        StringJoiner keys = new StringJoiner(", ", "PRIMARY KEY (", "))");
        entity.getPkFieldNames().forEach(name -> keys.add(entity.getField(name).getColName()));
        update(columns + ", " + keys, List.of());
        entities.put(entity.getEntityName(), entity);
    }

    /**
     * Numbers are kept only in this map, starting at 10000 for each name, rather than in the
     * SequenceValueItem entity that OFBiz uses.
     */
    public synchronized Long getNextSeqId(String seqName) {
        return sequences.merge(seqName, 10000L, (last, first) -> last + 1);
    }

    /**
     * There is no check that the entity exists. OFBiz throws IllegalArgumentException for an
     * unknown entity name; here the error waits until create or a find.
     */
    public GenericValue makeValue(String entityName, Map fields) {
        return new GenericValue(entityName, fields);
    }

    public synchronized GenericValue create(GenericValue value) throws GenericEntityException {
        ModelEntity entity = entity(value.getEntityName());
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        List<Object> values = new ArrayList<>();
        for (ModelField field : entity.getFields()) {
            columns.add(field.getColName());
            marks.add("?");
            values.add(value.get(field.getName()));
        }
        update("INSERT INTO " + entity.getTableName() + " (" + columns + ") VALUES (" + marks + ")", values);
        return value;
    }

    /** Inserts each value, replacing the row that has its primary key. */
    public synchronized int storeAll(List<GenericValue> values) throws GenericEntityException {
        // Each row is deleted and then inserted. OFBiz instead updates a row that exists and
        // inserts one that does not.
        for (GenericValue value : values) {
            removeByAnd(value.getEntityName(), primaryKey(value));
            create(value);
        }
        return values.size();
    }

    /**
     * This takes any field map and returns the first row that matches it, whereas OFBiz requires
     * the map to be the entity's full primary key.
     */
    public synchronized GenericValue findByPrimaryKey(String entityName, Map fields) throws GenericEntityException {
        List<GenericValue> found = findByAnd(entityName, fields);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized List<GenericValue> findByAnd(String entityName, Map fields) throws GenericEntityException {
        return findByCondition(entityName, and(fields), null, null);
    }

    /** Reads every field of the matching rows; orderBy holds "field" or "field ASC|DESC". */
    public synchronized List<GenericValue> findByCondition(String entityName, EntityCondition condition,
            Collection<String> fieldsToSelect, List<String> orderBy) throws GenericEntityException {
        // fieldsToSelect is ignored and every column is read, whereas OFBiz fills only the listed
        // fields.
        ModelEntity entity = entity(entityName);
        List<Object> values = new ArrayList<>();
        String sql = "SELECT * FROM " + entity.getTableName() + where(entity, condition, values);
        if (orderBy != null && !orderBy.isEmpty()) {
            StringJoiner order = new StringJoiner(", ", " ORDER BY ", "");
            for (String field : orderBy) {
                String name = field.split(" ")[0];
                order.add(entity.getField(name).getColName() + field.substring(name.length()));
            }
            sql += order;
        }
        List<GenericValue> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, values);
                ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                Map<String, Object> fields = new HashMap<>();
                for (ModelField field : entity.getFields()) {
                    fields.put(field.getName(), result.getObject(field.getColName()));
                }
                rows.add(new GenericValue(entityName, fields));
            }
        } catch (SQLException e) {
            throw new GenericEntityException(e);
        }
        return rows;
    }

    public synchronized int removeByAnd(String entityName, Map fields) throws GenericEntityException {
        ModelEntity entity = entity(entityName);
        List<Object> values = new ArrayList<>();
        return update("DELETE FROM " + entity.getTableName() + where(entity, and(fields), values), values);
    }

    public synchronized int removeAll(List<GenericValue> values) throws GenericEntityException {
        int removed = 0;
        for (GenericValue value : values) {
            removed += removeByAnd(value.getEntityName(), primaryKey(value));
        }
        return removed;
    }

    private ModelEntity entity(String entityName) throws GenericEntityException {
        ModelEntity entity = entities.get(entityName);
        if (entity == null) {
            throw new GenericEntityException("No entity named " + entityName);
        }
        return entity;
    }

    private Map<String, Object> primaryKey(GenericValue value) throws GenericEntityException {
        Map<String, Object> key = new HashMap<>();
        for (String name : entity(value.getEntityName()).getPkFieldNames()) {
            key.put(name, value.get(name));
        }
        return key;
    }

    private static EntityCondition and(Map<String, ?> fields) {
        EntityCondition condition = null;
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            EntityExpr expr = new EntityExpr(field.getKey(), EntityOperator.EQUALS, field.getValue());
            condition = condition == null ? expr : new EntityExpr(condition, EntityOperator.AND, expr);
        }
        return condition;
    }

    private static String where(ModelEntity entity, EntityCondition condition, List<Object> values) {
        if (condition == null) {
            return "";
        }
        List<EntityConditionParam> params = new ArrayList<>();
        String where = " WHERE " + condition.makeWhereString(entity, params);
        params.forEach(param -> values.add(param.getFieldValue()));
        return where;
    }

    private int update(String sql, List<Object> values) throws GenericEntityException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new GenericEntityException(e);
        }
    }

    private PreparedStatement prepare(String sql, List<Object> values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
        return statement;
    }
}
