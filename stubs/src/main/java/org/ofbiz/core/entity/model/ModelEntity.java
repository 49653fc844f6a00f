/* Stand-in for the OFBiz entity engine's ModelEntity: an <entity> of an entitymodel.xml (see README). */
package org.ofbiz.core.entity.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModelEntity {
    private final String entityName;
    private final String tableName;
    private final List<ModelField> fields = new ArrayList<>();
    private final List<String> pkFieldNames = new ArrayList<>();

    /**
     * Only the entity's name, table, fields and primary key are read; relations and indexes are
     * skipped, unlike OFBiz's ModelEntity.
     */
    public ModelEntity(Element element) {
        entityName = element.getAttribute("entity-name");
        tableName = ModelField.dbName(element.getAttribute("table-name"), entityName);
        NodeList nodes = element.getElementsByTagName("field");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element field = (Element) nodes.item(i);
            fields.add(new ModelField(field.getAttribute("name"), field.getAttribute("col-name"),
                    field.getAttribute("type")));
        }
        nodes = element.getElementsByTagName("prim-key");
        for (int i = 0; i < nodes.getLength(); i++) {
            pkFieldNames.add(((Element) nodes.item(i)).getAttribute("field"));
        }
    }

    public String getEntityName() {
        return entityName;
    }

    public String getTableName() {
        return tableName;
    }

    public List<ModelField> getFields() {
        return fields;
    }

    public List<String> getPkFieldNames() {
        return pkFieldNames;
    }

    public ModelField getField(String fieldName) {
        for (ModelField field : fields) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }
}
