/*
 * Checks bsOptions' send rules directly, without opening any screen. AllowAction1 answers 1
 * (allow) or -1 (refuse) from the optional-email and optional-documents flags plus the visitor's
 * email, card file name and document count. AllowAction2 does the same for a count of lead
 * answers.
 */
package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * One instance serves every assert in a test, so allow sets both flags before each call.
	 */
	private final bsOptions options = new bsOptions();

	private int allow(int optionalEmail, int optionalDocuments, String email, String bc, int documents) {
		options.setOptionalMail(optionalEmail);
		options.setOptionalDocuments(optionalDocuments);
		return options.AllowAction1(ctx, email, bc, documents);
	}

	@Test
	public void sendRulesFollowTheOptionalFlags() {
		// With both flags 0, an email and at least one document are both needed. A flag of 1 on
		// email lets a card file take the email's place, and a flag of 1 on documents lets zero
		// documents pass.
		assertEquals(-1, allow(0, 0, "", null, 1));
		assertEquals(-1, allow(0, 0, "a@b.example", null, 0));
		assertEquals(1, allow(0, 0, "a@b.example", null, 1));
		assertEquals(1, allow(1, 0, "", "card.jpg", 1));
		assertEquals(-1, allow(1, 0, "", null, 1));
		assertEquals(1, allow(0, 1, "a@b.example", null, 0));
		assertEquals(-1, allow(1, 1, "", null, 0));
		assertEquals(1, allow(1, 1, "", "card.jpg", 0));
	}

	@Test
	public void unknownFlagsCountAsRequiredAndEachMissingPartToasts() {
		ShadowToast.reset();
		// Flags of -1 and 7 are both stored back as 0, so they count as required. With no email,
		// no card and no documents, one toast is shown for each missing part, two in all.
		assertEquals(-1, allow(-1, 7, "", null, 0));
		assertEquals(0, options.getOptionalMail());
		assertEquals(0, options.getOptionalDocuments());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void emptyLeadInformationWarns() {
		// A count of 1 is allowed; 0 is refused with the wrnLeadInfoMissing toast.
		assertEquals(1, options.AllowAction2(ctx, 1));
		assertEquals(-1, options.AllowAction2(ctx, 0));
		assertEquals(ctx.getString(R.string.wrnLeadInfoMissing), ShadowToast.getTextOfLatestToast());
	}
}
