/*
 * Lists column types; isDate is true only for DATE and TIMESTAMP.
 */
package enums;

public enum DataTypeEnum {

    VARCHAR, TEXT, DATE, TIMESTAMP, INTEGER, NUMERIC, BOOLEAN;

    public static boolean isDate(DataTypeEnum tipo) {
        return tipo == DATE || tipo == TIMESTAMP;
    }
}
