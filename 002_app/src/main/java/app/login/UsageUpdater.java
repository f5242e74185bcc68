/*
 * A SwingTask that loads usage data in run() and writes it into the window's labels and progress
 * bars in runSwingUpdate(). The two methods share the fields below, so runSwingUpdate relies on
 * run having filled them first. At the end it resets the window cursor.
 */
package app.login;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;

class UsageUpdater implements SwingTask {

    /**
     * These fields carry results from run to runSwingUpdate. Sizes are held in whole kilobytes.
     */
    FileStoreAccount usage;
    int pageCount, quotaPages;
    int usedKb, limitKb;

    final UserSyncTask window;

    /** Creates a new instance of UsageUpdater */
    UsageUpdater( UserSyncTask w ) {
        window= w;
    }

    public void run() {
        usage= new FileStoreAccount( window.session.getGlobalPool().getUserIDCode() );
        pageCount= usage.loadCounts( window.session.getGlobalPool() );
        if ( !usage.getCountsLoaded() )
            window.fileStoreState.setUsage( usage );
        quotaPages= usage.getCountFlag( 0 );

        // get filestore usage
        usedKb= (int)(window.fileStoreState.getFileStoreSpaceUsed() / 1024l);
        limitKb= (int)(window.fileStoreState.getFileStoreLimitOnServer() / 1024l);
    }

    public void runSwingUpdate() {
        window.countLabel1.setText(Integer.toString(usage.getCount(1)));
        window.countLabel2.setText(Integer.toString(usage.getCount(2)));
        window.countLabel4.setText(Integer.toString(usage.getCount(4)));
        window.countLabel6.setText(Integer.toString(usage.getCount(6)));
        window.countLabel8.setText(Integer.toString(usage.getCount(8)));
        window.countLabel9.setText(Integer.toString(usage.getCount(9)));
        window.countLabel10.setText(Integer.toString(usage.getCount(10)));
        window.countLabel15.setText(Integer.toString(usage.getCount(15)));

        window.pageCountLabel.setText(Integer.toString(pageCount));
        window.quotaPagesLabel.setText(Integer.toString(quotaPages));
        // Free pages are quota minus used, and the value goes negative if pageCount exceeds
        // quotaPages.
        window.freePagesLabel.setText(Integer.toString(quotaPages-pageCount));
        window.pagesBar.setMaximum(quotaPages);
        window.pagesBar.setValue(pageCount);
        window.pagesBar.setToolTipText(window.pagesBar.getString() + ' '
            + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "used_total"));

        // handle file store size
        int i;
        // Dividing by 102.4 gives tenths of a megabyte, truncated, and dividing by 10 then shows
        // one decimal. For example, 1536 KB gives 15, shown as 1.5.
        i= (int)(usedKb / 102.4);
        window.usedSizeLabel.setText(Float.toString(i / 10.0f));
        // The limit is shown in whole megabytes using integer division. For example, 10,000 KB
        // shows as 9.
        i= (int)(limitKb / 1024);
        window.limitSizeLabel.setText(Integer.toString(i));
        // Free space uses the same tenths-of-a-megabyte rounding as used space. For example,
        // 10,240 − 5,120 KB gives 50, shown as 5.0.
        i= (int)((limitKb - usedKb) / 102.4);
        window.freeSizeLabel.setText(Float.toString(i / 10.0f));
        window.sizeBar.setMaximum(limitKb);
        window.sizeBar.setValue(usedKb);
        window.sizeBar.setToolTipText(window.sizeBar.getString() + ' '
            + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "used_total"));

        // A null cursor makes the window use its parent's cursor again.
        window.setCursor(null);
    }
}
