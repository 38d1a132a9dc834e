/*
 * Pairs a value with its DataTypeEnum so a query can bind one placeholder; both fields are fixed
 * at construction.
 */
package dao;

import enums.DataTypeEnum;

public class ConsultaParam {

    private final DataTypeEnum type;
    private final Object value;

    public ConsultaParam(DataTypeEnum type, Object value) {
        this.type = type;
        this.value = value;
    }

    public DataTypeEnum getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
