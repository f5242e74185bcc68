/*
 * Callback contract for the start, resume, pause and stop lifecycle transitions.
 */
package com.dorritix;

public interface LifecycleListener {
	void onStart();
	void onResume();
	void onPause();
	void onStop();
}
