/*
 * Adds a success callback that carries the task's result object to the plain task callbacks.
 */
package ph.quasator.android.util.listener;

public interface ExtendedTaskListener extends TaskListener
{
    void onTaskSuccess(Object result);
}
