/*
 * Offline login against a local database. run looks up the user by code, decodes the stored
 * password and compares it with the typed one, then checks a locally stored work-group license
 * before marking the session offline and logged in. run leaves a result code that runSwingUpdate
 * turns into UI: 0 for success, 4 when no database or connection is available, 5 when a check
 * fails or throws. The panel's session, authMode, loginListener, loggingIn and status fields are
 * shared with LoginPanel.
 */
package app.login;

import wire.ByteEncoder;
import app.database.DatabaseObject;
import app.chat.net.MessengerConnection;

import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

class LocalLoginTask implements SwingTask {
        final int code;
        final char[] password;
        final String userId;
        final LoginPanel panel;
        /**
         * Written by run and read by runSwingUpdate: 0 success, 4 no local database or connection,
         * 5 rejected.
         */
        private int result;


        LocalLoginTask(LoginPanel panel, int code, char[] password, String userId)
            {
            this.panel = panel;
            this.code= code;
            this.password = password;
            this.userId = userId;
            result = 0;
            }


        public void run()
            {
            byte[] pass;
            AbstractLocalDatabaseManager man;
            Connection con;
            Statement stmt;
            ResultSet rs;
            String k;
            String pwd;
            String logonpwd;
            String plainPwd;
            String workGroup;
            String licenseId;
            String encodedPwd;
            Date date;
            Date created;
            Date modified;
            Date expiry;
            Calendar cal;
            ByteEncoder encoder;
            int len;
            int userCode;
            int loggedIn;
            SimpleDateFormat sdf;
            byte[] b;
            StringBuilder sb;

            // With no database for this code, the task fails early with result 4 before any query
            // runs.
            man=panel.session.getDatabase(code);

            if (man == null) {
                result = 4;
                return;
            }

            con = man.getConnection(null);

            if (con == null) {
                result = 4;
                return;
            }

            loggedIn = 0;

            try
                {
                stmt = con.createStatement();
                rs = stmt.executeQuery( "SELECT UserID, UserPassword, LastLogonDate FROM Users WHERE Code = " + code);

                if(rs.next())
                    {
                    k = rs.getString(1);
                    logonpwd = rs.getString(2);
                    date = DatabaseObject.getDate(rs, 3);
                    rs.close();

                    // The cutoff is one calendar month back from now, e.g. a check on the 20th
                    // accepts a last logon after the 20th of the previous month. If the stored
                    // date is null, before throws and the result becomes 5.
                    cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, -1);

                    // offline login only if the last logon was within the past month
                    if(cal.getTime().before(date))
                        {
                        encoder = new ByteEncoder();
                        pwd = logonpwd;

                        // a 'V' prefix marks a password keyed on the user id
                        if (logonpwd.charAt(0) == 'V')
                            {
                            // User ids shorter than 8 characters are padded with spaces so
                            // substring(1,8) cannot fail. The key is J followed by characters 1-7
                            // of the id, e.g. id abc gives J, b, c and five spaces.
                            if (k.length() < 8)
                                k = k + "        ";

                            encoder.setKey(("J" + k.substring(1,8)).getBytes("US-ASCII"));
                            // The V and the character after it are dropped before decoding; an
                            // empty stored password makes charAt throw and ends in result 5.
                            pwd = logonpwd.substring(2, logonpwd.length());
                            }
                        else
                            {
                            encoder.setKey("Test    ".getBytes("US-ASCII"));
                            }

                        // The output buffer is 32 bytes longer than the encoded text.
                        // ByteEncoder.getLength gives how many of its bytes hold the decoded
                        // password, which is read as UTF-8.
                        pass = new byte[pwd.length() + 32];
                        encoder.process( pwd.getBytes("US-ASCII"), pass, false);
                        len = ByteEncoder.getLength(pass);
                        plainPwd = new String(pass, 0, len, "UTF-8");

                        // The typed chars are compared as a String with the decoded password; on a
                        // mismatch everything below is skipped and the result is 5.
                        if (new String(password).equals(plainPwd))
                            {
                            // Only unexpired GOLD1 or CORP1 work-group rows for this user qualify;
                            // no row means result 5.
                            rs = stmt.executeQuery( "SELECT UserCode,CreatedDate,LastModifiedDate,WorkGroupCode,ExpiryDate,WorkGroupLicenseID FROM WorkGroupUsers WHERE WorkGroupCode IN ('GOLD1','CORP1') AND ExpiryDate > CURRENT_TIMESTAMP AND UserCode = " + code);

                            if (rs.next())
                                {
                                userCode = rs.getInt(1);
                                created = DatabaseObject.getDate(rs, 2);
                                modified = DatabaseObject.getDate(rs, 3);
                                workGroup = rs.getString(4);
                                expiry = DatabaseObject.getDate(rs, 5);
                                licenseId = rs.getString(6);

                                // Missing dates become the epoch so the record string can still be
                                // built.
                                if (created == null)
                                    created = new Date(0L);

                                if (modified == null)
                                    modified = new Date(0L);

                                if (expiry == null)
                                    expiry = new Date(0L);

                                // The record is work group, user code and the three dates as
                                // yyyy-MM-dd HH:mm:ss, e.g. GOLD1 and 42 give GOLD142 followed by
                                // three timestamps. Dates use the default time zone and the bytes
                                // use the platform default charset.
                                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                sb = new StringBuilder(workGroup);
                                sb.append(userCode).append(sdf.format(created)).append(sdf.format(modified));
                                sb.append(sdf.format(expiry));
                                b = sb.toString().getBytes();
                                rs.close();

                                // the stored license id must match the encoded work group record
                                if (licenseId != null && licenseId.equals(StringUtils.encode(b, 0, b.length, (byte[])null)))
                                    {
                                    // On success the manager is cleaned up and the session is
                                    // switched offline for this user code. It is then logged in
                                    // with the decoded password re-encoded under
                                    // MessengerConnection's key. The listener's run step follows
                                    // here; its Swing step follows in runSwingUpdate.
                                    man.cleanup();
                                    loggedIn = 1;
                                    panel.authMode = 1;
                                    panel.session.setUserCode(code);
                                    panel.session.setOffline(true);
                                    encodedPwd = StringUtils.encode(pass, 0, len, MessengerConnection.getEncryptionKey());
                                    panel.session.login(userId, encodedPwd, true);

                                    if(panel.loginListener!=null)
                                        panel.loginListener.run();
                                    }
                                }
                            }
                        }
                    }

                stmt.close();
                }
            catch (Throwable t)
                {
                // Any failure, SQL errors included, is logged; loggedIn stays 0 unless success was
                // already reached, so the result becomes 5.
                UVCLogger.logException(t, null, true);
                }

            // Every path that obtained a connection reaches this close, whether it succeeded or
            // not.
            man.closeConnection(con);

            if (loggedIn == 0)
                {
                result = 5;
                man.cleanup();
                }
            }


        public void runSwingUpdate() {
            // loggingIn is cleared in both cases. A failure shows card 3 and a warning:
            // Login_Failed2 for result 4, Login_Failed1 for result 5.
            panel.loggingIn=false;
            if(result==0)
                {
                if (panel.loginListener != null)
                    panel.loginListener.runSwingUpdate();

                panel.status = 1;
                }
            else
                {
                panel.showCard(3);

                if (result == 4)
                    JOptionPane.showMessageDialog(panel, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Login_Failed2"), 
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.ERROR_MESSAGE);
                else if (result == 5)
                    JOptionPane.showMessageDialog(panel, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Login_Failed1"), 
                        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.ERROR_MESSAGE);
                }
            }
    }
