/*
 * Contract for a manager of pluggable modules addressed by int module codes. It loads, starts,
 * stops and unloads modules either one code at a time or from a ModuleInfo array. It passes UI
 * operations to them: enabling, visibility, refresh, layout, menus and panels. It also takes
 * contact, appointment, email and pending-item requests aimed at one module. Loading and starting
 * are separate calls, each taking the same WebDev and global pool, so an implementation can run
 * them as two steps.
 */
package com.dorritix.UnloadableModules;

import app.prefs.AppointmentData;
import app.prefs.RecurrencePattern;
import app.prefs.UserSettings;

import com.dorritix.WebDev;
import com.dorritix.events.ModuleEventListener;
import com.dorritix.core.ApplicationInterface.PluggablePanelType;
import com.dorritix.update.ModuleInfo;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;
import com.dorritix.module.ModuleActionComponentsInterface.ParentType;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.module.PluggableModuleInterface.PreferencePanelType;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JPanel;

public abstract interface UnloadableModulesInterface
{
  public abstract boolean isLoaded();
  
  public abstract void unloadAll();
  
  /**
   * Takes the same WebDev, pool and ModuleInfo array as startModules, so one array can drive both
   * steps.
   */
  public abstract void loadModules(WebDev webDev, GlobalPoolInterface globalPool, ModuleInfo[] moduleInfoObjects);
  
  public abstract void startModules(WebDev webDev, GlobalPoolInterface globalPool, ModuleInfo[] moduleInfoObjects);
  
  public abstract ModuleInfo[] getModules();
  
  /**
   * Unlike loadModule, startModule and stopModule, removing one module needs only the pool and the
   * code, not a WebDev.
   */
  public abstract void unloadModule(GlobalPoolInterface globalPool, int moduleCode);
  
  public abstract void clearModules();
  
  public abstract PluggableModuleInterface getModule(int moduleCode);
  
  public abstract void flushModules();
  
  public abstract void setEnabled(boolean enable);
  
  public abstract void setVisible(boolean visible);
  
  public abstract void refresh();
  
  public abstract int indexOfPanel(JPanel controlPanel);
  
  public abstract void addMenuItems(JMenu parentMenu, ParentType parentType);
  
  public abstract void applyLayout(LayoutType layoutType, boolean replace);
  
  public abstract void loadFromFile(File location);
  
  public abstract void saveToFile(File location);
  
  public abstract void startModule(WebDev webDev, GlobalPoolInterface globalPool, int moduleCode);
  
  public abstract void loadModule(WebDev webDev, GlobalPoolInterface globalPool, int moduleCode);
  
  public abstract void stopModule(WebDev webDev, GlobalPoolInterface globalPool, int moduleCode);
  
  /**
   * Configuration comes from a Properties object; the two boolean flags are passed through as
   * given.
   */
  public abstract void readConfig(Properties properties, boolean loadOnly, boolean emptyLoadable);
  
  public abstract void registerListener(ModuleEventListener moduleEventListener);
  
  /**
   * The module is chosen by modulePos, a position, rather than by a moduleCode as in getModule,
   * loadModule and the other single-module methods.
   */
  public abstract void processEmail(WebDev webDev, GlobalPoolInterface globalPool, int modulePos, int imapID, int filter, int emailID, UserSettings userSettings, EmailInfoData emailInfoData);
  
  public abstract void showActivities(int moduleCode, int parentID, String typeAssociatedWithContact, String[] activities);
  
  public abstract void createAppointment(int moduleCode, int act, int assignedToID, String subject, String description, int appointmentType, Calendar startDate, Calendar endDate, AppointmentData appointmentData, RecurrencePattern recurrencePattern, boolean reminder);
  
  /**
   * Both list getters return raw Lists, so callers must cast each element to whatever type the
   * implementation stores.
   */
  public abstract List getContactLists(int moduleCode);
  
  public abstract List getPendingItems(int moduleCode);
  
  public abstract void addPanel(JPanel control);
  
  public abstract PluggablePanelInterface[] getPreferencePanels(PreferencePanelType preferencePanelType);
  
  public abstract PluggablePanelInterface[] getAllPanels();
  
  public abstract PluggablePanelInterface[] getPanelsOfType(PluggablePanelType panelType);
  
  public abstract JPanel[] getPanelComponents(boolean withReferences);
  
  public abstract void setPreferenceStore(StoreType storeType);
  
  /**
   * The contact node is passed as a plain Object together with a node type and id, so the
   * implementation decides how to read it.
   */
  public abstract ContactInfoNodeData findContactNode(Object contactNodeImpl, ContactInfoNodeType contactNodeType, int contactNodeID);
  
  public abstract ContactInfoData[] getContactsByUser(int contactType, int modules, boolean externalModules);
  
  public abstract ContactInfoData[] filterContacts(int filterText, String filterName, ContactInfoData[] data);
  
  /**
   * Returns nothing and takes a mutable ArrayList, so any ordering can only reach the caller
   * through that list or through other state.
   */
  public abstract void sortContacts(ArrayList sortedList, int modules, int sortInsteadOfFilter, int unitHouses);
  
  /**
   * Takes a ContactInfoData array alongside the module code and returns an array. It has the same
   * shape as AddressBookAdapter.getContactsInGroup, which returns a filtered subset of its input.
   */
  public abstract ContactInfoData[] getContactsInGroup(int moduleCode, int displaySubNodes, ContactInfoData[] infoArray);
}
