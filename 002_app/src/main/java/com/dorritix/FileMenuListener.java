/*
 * Builds the File menu and handles two of its commands itself: Undo and Work Offline. The
 * constructor adds items in a fixed order. Import and Export submenus and their entries appear
 * only for the feature flags passed in. Most items use actions bound to owner.webDev, while the
 * Undo and Work Offline actions are bound to this listener. Every time the menu opens,
 * menuSelected refreshes the items from the undo manager and the global pool's caching and offline
 * flags, so they show the current state rather than the state at construction.
 */
package com.dorritix;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.ActionCheckBoxMenuItem;
import com.dorritix.utils.LocaleUtils;

import app.database.DatabaseSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class FileMenuListener implements ActionListener,MenuListener
{
	/**
	 * Shared builder that supplies application, webDev and userAccount to every handler here.
	 */
	final MenuBuilder owner;
	//File Menu
	LocalizedMenu fileMenu;

    /**
     * Kept as a field because its label and enabled state are reset each time the menu opens.
     */
    LocalizedMenuItem undoItem;
    /**
     * Its selected state is what actionPerformed passes to the connection as the offline flag.
     */
    ActionCheckBoxMenuItem offlineItem;

    //File Sub-- Menu
    LocalizedMenu importMenu;
    /**
     * Stays null, like importMenu, unless at least one of mail, ab, task or cal is true;
     * menuSelected checks for null before using either.
     */
    LocalizedMenu exportMenu;

	
	/**
	 * Null unless ab is true, because only the address-book block creates it.
	 */
	LocalizedMenuItem mailMergeItem;
	LocalizedMenuItem accountMaintenanceItem;
	LocalizedMenuItem changePasswordItem;

	/**
	 * The four flags choose which import, export and mail-merge entries are built; o must already
	 * hold webDev, since most actions are bound to it.
	 */
	FileMenuListener(MenuBuilder o, boolean mail, boolean ab, boolean task, boolean cal)
	{	LocalizedMenuItem tmp;
		owner=o;
		fileMenu = new LocalizedMenu("Resources/LocaleInfo", "File", "FileMenuAction",true);

        // Bound to this listener rather than webDev, so choosing Undo reaches actionPerformed
        // here.
        undoItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Undo", "Undo","UndoAction", this,true,true,false));

        tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Sign_Out", "SignOutAction",o.webDev));
        LocalizedMenuItem switchItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Switch_Identity...", "SwitchIdentityAction",o.webDev));
        LocalizedMenuItem refreshMenuItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Refresh/Reconnect", "RefreshAction",o.webDev));

        LocalizedMenuItem userInfoMenuItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Edit_Your_Information...", "EditUserInfoAction",o.webDev));

         
        fileMenu.add(undoItem);
		fileMenu.add(new MenuSeparator());
		fileMenu.add(tmp);
		fileMenu.add(switchItem);
		fileMenu.add(refreshMenuItem);
		fileMenu.add(userInfoMenuItem);

		
		fileMenu.add(new MenuSeparator());
		
        // The submenus are created under the same condition that guards the blocks below, so
        // importMenu and exportMenu are never null when those blocks call add on them.
        if (mail || ab || cal || task)
        {

            importMenu = new LocalizedMenu("Resources/LocaleInfo", "Import", null,false);
            fileMenu.add(importMenu);
            exportMenu = new LocalizedMenu("Resources/LocaleInfo", "Export", null,false);
            fileMenu.add(exportMenu);
        }

        if (mail)
        {

            tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Email_Messages...", "ImportInboxAction",o.webDev));
            importMenu.add(tmp);
            tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Email_Messages...", "ExportInboxAction",o.webDev));
            exportMenu.add(tmp);
        }

        if (ab)
		{

			tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Address_Book_Items...", "ImportAddressBookAction",o.webDev));
			importMenu.add(tmp);
			tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Address_Book_Items...", "ExportAddressBookAction",o.webDev));
			exportMenu.add(tmp);
           mailMergeItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Mail_Merge...", "MailMergeAction",o.webDev));
            fileMenu.add(mailMergeItem);    		
		}
		if (cal)
		{
			
			tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Calendar_Items...", "ImportCalendarAction",o.webDev));
			importMenu.add(tmp);
			tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Calendar_Items...", "ExportCalendarAction",o.webDev));
			exportMenu.add(tmp);
		}
		
		// Tasks add only export entries, so if task is the only flag set, the Import submenu is
		// added but stays empty.
		if (task)
		{
			
			tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Task_Items...", "ExportTaskAction",o.webDev));
			exportMenu.add(tmp);
			tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Project_Items...", "ExportProjectAction",o.webDev));			
			exportMenu.add(tmp);			
			
		}
		
		
      

		// Repeats the condition at the top so the closing separator appears only when the
		// import/export group was added.
		if (mail || ab || cal || task) fileMenu.add(new MenuSeparator());
        changePasswordItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Change_Password...", "ChangePasswordAction",o.webDev));
         fileMenu.add(changePasswordItem);
        
        accountMaintenanceItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Account_Maintenance...", "AccountMaintenanceAction",o.webDev));
        fileMenu.add(accountMaintenanceItem);

        
        LocalizedMenuItem printMenuItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Print...", "Print...","PrintAction",o.webDev,true,false,false));
        LocalizedMenuItem printPreviewItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Print_Preview...", "PrintPreviewAction",o.webDev));


        // Preferences is hidden only when macSpecialActive is true and preferencesEnabled is
        // false.
        if (!o.macSpecialActive || o.webDev.preferencesEnabled)
        {
            tmp=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Options_and_Preferences...", "PreferencesAction", o.webDev));
            fileMenu.add(tmp);
        }


        fileMenu.add(new MenuSeparator());
		
		fileMenu.add(printPreviewItem);
		fileMenu.add(printMenuItem);

        // Also bound to this listener, so toggling it runs the WorkOfflineAction branch.
        offlineItem=new ActionCheckBoxMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Work_Offline", "WorkOfflineAction",this));

        fileMenu.add(new MenuSeparator());
		fileMenu.add(offlineItem);
		
		// Registers for menu events so menuSelected refreshes the items before each display.
		fileMenu.addMenuListener(this);

	}
	
	public LocalizedMenu getFileMenu()
	{

		return fileMenu;
	}

	public void actionPerformed(ActionEvent arg0)
	{	String action=arg0.getActionCommand();
        if (action=="UndoAction")
		{

        // The enabled state is set only when the menu opens, so it can be out of date; if nothing
        // can be undone, the item is disabled and nothing else happens.
        if (!owner.application.getUndoManager().canUndo()) { this.undoItem.setEnabled(false); return; }
		// Undoes directly unless the last operation is flagged as not undoable. In that case a
		// warning naming the operation is shown, and the undo runs only if the dialog returns 0.
		if (!owner.application.getUndoManager().isLastOperationNotUndoableEdit())
		{

			owner.application.getUndoManager().undo();		
		}else if (DialogUtils.showConfirmDialog(owner.application.getDesktopExtensions().getActiveFrame(),LocaleUtils.getString("Resources/LocaleInfo","LastOperationCannotBeUndone")+"\n"+
			owner.application.getUndoManager().getUndoPresentationName(),
			LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Warning"),1)==0)
			{
				owner.application.getUndoManager().undo();	
			}	
		}else if (action=="WorkOfflineAction")
		{	boolean b=offlineItem.isSelected();
			((DatabaseSession)owner.application.getGlobalPool()).getConnection().setWorkingOffline(b);
			
		}
		


	}

	public void menuCanceled(MenuEvent arg0)
	{


	}

	public void menuDeselected(MenuEvent arg0)
	{


	}

	public void menuSelected(MenuEvent arg0)
	{	
		// Work Offline can be chosen only when local caching is on and the user passes the
		// isGoldUser check for "GOLD1".
		offlineItem.setEnabled(owner.application.getGlobalPool().isLocalCachingEnabled()&& owner.userAccount.isGoldUser("GOLD1",false,null,null));
		 

		
		// Synced from the pool, so an offline change made elsewhere is shown here.
		offlineItem.setSelected(owner.application.getGlobalPool().isWorkingOffline());
		undoItem.setEnabled(owner.application.getUndoManager().canUndo());
		// The label shows the undo manager's presentation name while an undo is available, and the
		// localized "Undo" otherwise.
		undoItem.setText(owner.application.getUndoManager().canUndo()? owner.application.getUndoManager().getUndoPresentationName():LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Undo"));
		// These items, which are skipped when not built, are all disabled while the pool is
		// working offline.
		if (importMenu!=null)importMenu.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
		if (exportMenu!=null)exportMenu.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
		if (mailMergeItem!=null) mailMergeItem.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
        if (accountMaintenanceItem!=null) accountMaintenanceItem.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
        if (changePasswordItem!=null) changePasswordItem.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());

	}

	
	
}
