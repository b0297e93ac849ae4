package com.valreria.core;

/**
 * Log levels from the least to the most severe. ValreRia.log keeps a message when the threshold's
 * priority is less than or equal to the message's, so a higher priority means more severe.
 */
public enum LogLevel {
    DEBUG(0), INFO(1), WARN(2), ERROR(3), FATAL(4);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
