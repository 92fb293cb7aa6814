/*
 * Holds one shared AppUtils in a static field, null until assigned.
 */
package app.core;

/**
 * The shared instance that the first {@link app.table.Table} sets.
 */
public class AppUtils {
    public static AppUtils instance;
}
