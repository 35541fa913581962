/*
 * States a Download moves through as DownloadManager schedules, runs, pauses and finishes it.
 */
package flipboard.io;

/**
 * The states of a Download. The order matters: every state after Loading is an end of a run.
 */
public enum Download$Status {
    Pending,
    Scheduled,
    Loading,
    Ready,
    Paused,
    Timeout,
    Failed
}
