/*
 * Declares the contract for a host of pluggable modules and extends the address book module
 * interface with module lifecycle, module list, layout, import, messaging and panel operations.
 * WebDev, the global pool and MainController reach an implementation only through initialize.
 * Modules are added and removed as PluginEntry arrays. Single modules are picked by an int
 * ordinal.
 */
package com.dorritix.UnloadableModules;

import app.contacts.records.AlertRecord;
import app.contacts.records.RepeatRule;
import app.schedule.Appointment;

import com.dorritix.WebDev;
import com.dorritix.frame.ModuleHostView;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.AddressBookMainModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;

import app.followup.FollowUpItem;

import messenger.MainController;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JPanel;

public interface UnloadableModulesInterface extends AddressBookMainModuleInterface
{
  /**
   * No other method here takes a WebDev, GlobalPoolInterface or MainController, so this is the
   * only way these objects are passed in through the interface.
   */
  public void initialize(WebDev webDev, GlobalPoolInterface globalPool, MainController mainController);
  public boolean isEnabled();
  public void unload();
  /**
   * addModules and removeModules both take PluginEntry arrays, the same type that getModules
   * returns.
   */
  public void addModules(PluginEntry[] moduleEntries);
  public void removeModules(PluginEntry[] moduleEntries);
  public PluginEntry[] getModules();
  /**
   * The int ordinal picks one module; getModule, activate, deactivate and removeModule take the
   * same kind of ordinal.
   */
  public void setDefaultModule(int itemOrdinal);
  public void reset();
  public PluggableModuleInterface getModule(int itemOrdinal);
  public void refresh();
  /**
   * Paired with onWorkingOfflineOnline; both take the same boolean toggle.
   */
  public void prepareForOfflineOnline(boolean toggle);
  public void onWorkingOfflineOnline(boolean toggle);
  /**
   * Overloaded further down by save(UserPreferenceDataInterface.StoreType).
   */
  public void save();
  public int getPanelIndex(JPanel panel);
  public void addMenuItems(JMenu bar, ModuleActionComponentInterface.ParentType parentType);
  public void onReconnect();
  public void applyLayout(PluggableModuleInterface.LayoutType layoutType, boolean alternating);
  public void importContactFile(File fileLocation);
  public void importCalendarFile(File file);
  public void activate(int itemOrdinal);
  public void deactivate(int itemOrdinal);
  public void removeModule(int itemOrdinal);
  public void applyTheme(Properties props, boolean moveToPanel, boolean addToList);
  public void setCurrentView(ModuleHostView panelList);
  public void sendEmail(int ownerType, int ownerInfoCode, int viewType, int group, EmailInfoData emailInfo);
  public void openContacts(int repeatInterval, ContactInfoData[] linkedContacts, Appointment appointment, AlertRecord followUpAlert, RepeatRule repeatRule, boolean repeat);
  public boolean canTransfer(Component source, Appointment dragInfo, Appointment dropInfo);
  public BufferedImage createThumbnail(Appointment info, int longDateXPos, int gap);
  public void showTicketDetails(Calendar date, Calendar time, String packageId, int itemCount);
  public void dispose();
  /**
   * getItemList and getMessageList return raw Lists, so callers must cast the elements themselves.
   */
  public List getItemList(int columnCount);
  public List getMessageList(int panelIndex);
  public void addPanel(JPanel mediaPanelParent, int panelIndex);
  public PluggablePanelInterface[] getPreferencePanels(PluggableModuleInterface.PreferencePanelType panelType);
  public PluggablePanelInterface[] getAllPanels();
  /**
   * The panel type here is ApplicationInterface.PluggablePanelType, not the PreferencePanelType
   * that getPreferencePanels takes.
   */
  public PluggablePanelInterface[] getPluggablePanels(com.dorritix.core.ApplicationInterface.PluggablePanelType panelType);
  public JPanel[] getPanelChildren(JPanel parentPanel, boolean componentList);
  public void save(UserPreferenceDataInterface.StoreType storeType);
  public void acceptCall(String id);
  public void refreshFollowUp(FollowUpItem itemInfo);
  public void showFollowUp(FollowUpItem itemInfo);
  public void updateComponentsUI();
  public String formatContactName(ContactInfoData contact, String sourceString);
}
