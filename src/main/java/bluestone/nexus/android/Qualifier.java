package bluestone.nexus.android;

/**
 * One lead qualifier of the login reply (select1..3, date, range, note).
 */
public class Qualifier {

	private String qualifierid;
	private String name;
	private int active;
	private String[] values;

	public String getQualifierid() {
		return qualifierid;
	}

	public String getName() {
		return name;
	}

	public int getActive() {
		return active;
	}

	public String[] getValues() {
		return values;
	}
}
