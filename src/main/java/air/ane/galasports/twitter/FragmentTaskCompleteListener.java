package air.ane.galasports.twitter;

/**
 * Delivers the OAuth verifier once the Twitter login reaches its callback URL.
 */
public interface FragmentTaskCompleteListener {
	/**
	 * Call Activity when task is complete
	 */
	public void onTaskComplete(String url);
}
