/*
 * A chosen document ID with the time it was picked.
 */
package bluestone.nexus.android.send;

public class selectedDocument {
	
	public int documentid;
	public long unixtime;
	
	public selectedDocument(int docID) {
		documentid = docID;
		// True epoch seconds, unlike the local-offset time set in getNewRecord.
		unixtime = System.currentTimeMillis() / 1000l;
	}
}
