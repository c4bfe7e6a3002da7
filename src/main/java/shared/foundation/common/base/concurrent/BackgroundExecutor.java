/*
 * Single-method contract that takes a Runnable for the implementation to run.
 */
package shared.foundation.common.base.concurrent;

/** Runs work off the caller's thread. */
public interface BackgroundExecutor {
    void execute(Runnable runnable);
}
