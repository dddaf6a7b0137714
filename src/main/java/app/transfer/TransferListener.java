package app.transfer;

/**
 * Receives entry progress, request changes and task start or stop.
 */
public interface TransferListener {
    /** Receives updates of a transfer entry.
     * @param entry the updated transfer entry */
    void onTransferProgress(TransferEntry entry);

    /** Called with a transfer request that changed */
    void onRequestChanged(ScheduledTransmission request);

    /** Transfer Task status has changed */
    void onTaskStatus(FileTransferTask task, boolean taskStarted);
}
