/*
 * Base class for runnable tasks that order by priority, so a sorted queue runs tasks with higher
 * priority values first. Each task starts at NORMAL.
 */
package sdk.core.internal.thread.pool.task;

public abstract class PriorityTask
        implements Prioritized, Comparable, Runnable {
    private Prioritized.Priority priority = Prioritized.Priority.NORMAL;
    public PriorityTask() {
    }

    // Higher priority values sort first
    public int comparePriority(PriorityTask priorityTask) {
        if(this.getPriority().getValue() < priorityTask.getPriority().getValue()) {
            return 1;
        }
        // For example, a value of 5 against 3 gives -1 and sorts first; equal values give 0.
        return this.getPriority().getValue() > priorityTask.getPriority().getValue() ? -1 : 0;
    }

    @Override
    public Prioritized.Priority getPriority() {
        return this.priority;
    }

    @Override
    public int compareTo(Object object) {
        // The argument must be a PriorityTask, otherwise the cast throws ClassCastException.
        return this.comparePriority((PriorityTask)object);
    }
}
