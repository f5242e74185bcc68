/*
 * Joins the static major, minor and patch numbers with dots, giving 1.2.0 for the values set here.
 */
package q.ui.toolbar;

public class VersionInfo {
	
	public static int major = 1;
	public static int minor = 2;
	public static int patch = 0;
	private VersionInfo(){
	}
	public static String getVersionString(){
		return major+"."+minor+"."+patch; 
	}

}
