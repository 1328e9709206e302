/*
 * Callback reporting whether an operation succeeded, with its MyKadData result.
 */
package unnamed;

public interface ResultListener {

	void onResult(boolean success, MyKadData result);
}
