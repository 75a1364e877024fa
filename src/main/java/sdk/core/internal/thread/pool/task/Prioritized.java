/*
 * Gives pool tasks a priority level, and each of the three levels maps to a fixed int from LOW 0
 * to HIGH 2.
 */
package sdk.core.internal.thread.pool.task;

/**
 * A task with a priority; a higher value runs first.
 */
public interface Prioritized {

    Priority getPriority();

    enum Priority {
        LOW(0),
        NORMAL(1),
        HIGH(2);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
