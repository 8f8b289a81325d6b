/*
 * Bundles a document request, a visitor identification request and an optional business-card image
 * file name into one record that is saved, sent and deleted as a unit.
 */
package bluestone.nexus.android.send;

public class RecordToUpload {
	public SelectedInfoItemsRequest do5;
	public VisitorIDData do6;
	
	
	public RecordToUpload(SelectedInfoItemsRequest do5, VisitorIDData do6, String BCPath) {
		this.do5 = do5;
		this.do6 = do6;
		BCFileName = BCPath;
	}

	public String BCFileName = null;

	@Override
	protected RecordToUpload clone() throws CloneNotSupportedException {
		RecordToUpload Result = new RecordToUpload(this.do5,this.do6, this.BCFileName);
		Result.do5.documents = this.do5.documents;

		return Result;

	    }
	
}
