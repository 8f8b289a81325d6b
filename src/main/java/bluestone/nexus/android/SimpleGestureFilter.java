package bluestone.nexus.android;

/**
 * Swipe filter of frmChangeView; the screen detects its swipes with a GestureDetector, so nothing here is called.
 */
public class SimpleGestureFilter {
}
