package app.event;

/**
 * Declaration order sets ordinal(): DEFAULT is 0, VERY_LOW is 1, HIGHEST is 2.
 */
public enum Priority {
    /**
     * represents the default priority for events
     */
    DEFAULT,
    /**
     * represents reduced priority events
     */
    VERY_LOW,
    /**
     * represents high priority events
     */
    HIGHEST
}
