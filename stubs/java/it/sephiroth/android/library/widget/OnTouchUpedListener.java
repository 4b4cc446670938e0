/*
 * Stand-in for the it.sephiroth HListView library (not the real library): the app's own
 * listener told when a finger leaves a horizontal list.
 */
package it.sephiroth.android.library.widget;

public interface OnTouchUpedListener {
	void onTouchUped();
}
