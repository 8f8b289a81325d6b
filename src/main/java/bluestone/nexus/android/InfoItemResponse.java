package bluestone.nexus.android;

import java.util.ArrayList;

public class InfoItemResponse extends NexusResponse{
	
	public ArrayList<document> documents;

}
