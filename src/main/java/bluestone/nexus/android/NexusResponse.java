package bluestone.nexus.android;

/**
 * Common part of every server reply: status 1 is success, otherwise error holds an Enums.ErrorCodes value.
 */
public class NexusResponse {
	public int status;
	public int error;
}
