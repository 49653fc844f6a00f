/* Stand-in for the OFBiz entity engine's ModelField: a field of an entity and its column (see README). */
package org.ofbiz.core.entity.model;

public class ModelField {
    private final String name;
    private final String colName;
    private final String type;

    public ModelField(String name, String colName, String type) {
        this.name = name;
        this.colName = dbName(colName, name);
        this.type = type;
    }

    /** The given name, else the Java name in upper case with _ before each capital. */
    static String dbName(String given, String javaName) {
        return given.isEmpty() ? javaName.replaceAll("(?<=.)(?=[A-Z])", "_").toUpperCase() : given;
    }

    public String getName() {
        return name;
    }

    public String getColName() {
        return colName;
    }

    public String getType() {
        return type;
    }
}
