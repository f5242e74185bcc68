/*
 * Declares the platform services that JDKSpecial supplies: setup with a parent frame, a machine
 * id, the debug trace window switch, animation timers, and desktop actions on URLs and files that
 * return a boolean result.
 */
package com.dorritix;

import com.dorritix.animation.AnimationCurve;
import com.dorritix.animation.AnimationListener;

import java.awt.Frame;
import java.io.File;
import java.net.URL;

public interface JDKSpecialInterface {

	public void initialize(Frame frame, boolean installHandler);

	public long getMachineUID();

	public void setDebugTraceWindowEnabled(boolean enabled);

	public com.dorritix.animation.Animator2 getTimingController(int duration,
			AnimationCurve curve, AnimationListener listener);

	public boolean openURL(URL url);

	public boolean openFile(File file);

	public boolean printFile(File file);

	public boolean editFile(File file);

	public boolean moveToTrash(File file);

	public String dumpStackTrace();
}
