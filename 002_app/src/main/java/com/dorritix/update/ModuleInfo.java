/*
 * Describes a pluggable module: jar and class location, loader ID, IDs, priority, version, load
 * and enable state, and the live module instance. The instance starts as an
 * AbstractNoPanelPluggableModule placeholder and goes back to one on unload. The three-argument
 * constructor marks a module as already loaded, while the manifest constructor leaves loading to
 * later setLoaded calls. Modules sort by ascending priority, and isAvailable needs both loaded and
 * enabled.
 */
package com.dorritix.update;

import com.dorritix.module.AbstractNoPanelPluggableModule;
import com.dorritix.module.PluggableModuleInterface;

import java.util.List;

public class ModuleInfo implements Comparable
{
	private String className;
	private String name;
	private String jarPath;
	private String classLoaderId;
	private String workGroup;
	private int moduleId;
	private int priority;
	private int version;
	private PluggableModuleInterface module = new AbstractNoPanelPluggableModule();
	private boolean loaded;
	private boolean enabled;
	private List classPaths;
	private List dependencies;

	public ModuleInfo(String theName, int theModuleID, int thePriority)
	{
		name = theName;
		moduleId = theModuleID;
		priority = thePriority;
		loaded = true;
		enabled = true;
	}

	public ModuleInfo(String theName, String theJarLocation, String theClassName, int theModuleID, String theWorkGroup, int theVersion, String theClassLoaderId)
	{
		name = theName;
		jarPath = theJarLocation;
		className = theClassName;
		// A module ID of -1 with a class name takes the class name's hash instead. A hash below
		// 100 is raised by 100, e.g. 42 becomes 142.
		if (theModuleID == -1 && theClassName != null)
		{
			moduleId = theClassName.hashCode();
			if (moduleId < 100)
				moduleId += 100;
		}
		else
		{			
			moduleId = theModuleID;
		}
		workGroup = theWorkGroup;
		version = theVersion;
		classLoaderId = theClassLoaderId;
		// Priority takes the raw argument, so a derived ID still gives priority -1.
		priority = theModuleID;
		loaded = false;
		enabled = true;
	}

	public void unload()
	{
		// cleanup runs only on a loaded module; the loaded flag itself is left unchanged here.
		if (isLoaded())
			getModule().cleanup();
		setModule(new AbstractNoPanelPluggableModule());
		setClassPaths(null, true);
		setDependencies(null, true);
	}

	public boolean isBuiltIn()
	{
		return moduleId < 100;
	}
	
	/**
	 * Overwrite mode, or no list yet, replaces the list, possibly with null. Otherwise a non-null
	 * list is appended into the existing list object, so a list passed earlier is modified in
	 * place.
	 */
	public void setClassPaths(List theClassPaths, boolean overwriteMode)
	{
		if (overwriteMode || classPaths == null)
			classPaths = theClassPaths;
		else if (theClassPaths != null)
			classPaths.addAll(theClassPaths);
	}

	public List getClassPaths()
	{
		return classPaths;
	}

	/**
	 * Follows the same replace-or-append rule as setClassPaths.
	 */
	public void setDependencies(List theDependencies, boolean overwriteMode)
	{
		if (overwriteMode || dependencies == null)
			dependencies = theDependencies;
		else if (theDependencies != null)
			dependencies.addAll(theDependencies);
	}

	public List getDependencies()
	{
		return dependencies;
	}
	
	public String getJarPath()
	{
		return jarPath;
	}
	public String getClassLoaderId()
	{
		return classLoaderId;
	}
	public int getVersion()
	{
		return version;
	}	
	public void setVersion(int theVersion)
	{
		version = theVersion;
	}
	public boolean isLoaded()
	{
		return loaded;
	}
	public void setLoaded(boolean theLoaded)
	{
		loaded = theLoaded;
	}
	public void setEnabled(boolean theEnabled)
	{
		enabled = theEnabled;
	}	
	public boolean isAvailable()
	{
		return loaded && enabled;
	}
	
	public void setPriority(int thePriority)
	{
		priority = thePriority;
	}
	public int getPriority()
	{
		return priority;
	}
	public String getWorkGroup()
	{
		return workGroup;
	}
	public String getName()
	{
		return name;
	}
	public String getClassName()
	{
		return className;
	}	
	public int getModuleId()
	{
		return moduleId;
	}
	public void setModule(PluggableModuleInterface theModule)
	{
		module = theModule;
	}
	public PluggableModuleInterface getModule()
	{
		return module;
	}	
	
	/**
	 * A null or non-ModuleInfo argument compares as equal (0).
	 */
	public int compareTo(Object theInfoToBeCompared)
	{
		int result = 0;

		if (theInfoToBeCompared != null && theInfoToBeCompared instanceof ModuleInfo)
		{
			if (this.getPriority() < ((ModuleInfo)theInfoToBeCompared).getPriority())
				result = -1;
			else if (this.getPriority() > ((ModuleInfo)theInfoToBeCompared).getPriority())
				result = 1;
			else
				result = 0;
		}

		return result;
	}
}
