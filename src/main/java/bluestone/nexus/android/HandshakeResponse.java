package bluestone.nexus.android;

public class HandshakeResponse extends NexusResponse {
	
	public String h;
	public String s;
	public String api_version;
	
	

}
