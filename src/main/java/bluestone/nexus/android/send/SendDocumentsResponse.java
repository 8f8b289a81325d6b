/*
 * Server reply to a document send, adding an array of skipped document IDs to the base status and
 * error.
 */
package bluestone.nexus.android.send;

import bluestone.nexus.android.NexusResponse;

public class SendDocumentsResponse extends NexusResponse {
    public int[] skipped_documentids;
}
