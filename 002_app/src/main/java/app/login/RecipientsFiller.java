/*
 * Callback for the address-book sheet. When the RecipientDialog was confirmed, it joins the chosen
 * names and email addresses with semicolons, in the same order, and writes them into the invite
 * dialog's recipient fields.
 */
package app.login;

import app.prefs.RecipientDialog;

import com.dorritix.data.MessageRecipientData;

import java.util.List;

class RecipientsFiller implements Runnable
    {
    final RecipientDialog dialog;
    final InviteFriendDialog owner;

    RecipientsFiller(InviteFriendDialog inviteDialog, RecipientDialog recipientDialog)
        {
        owner = inviteDialog;
        dialog = recipientDialog;
        }
        public void run() {
            StringBuilder to, b;
            List<MessageRecipientData> users;
            MessageRecipientData u;

            if (dialog.isConfirmed()) {
                users = dialog.getRecipients();
                to = new StringBuilder();
                b = new StringBuilder();
                // f marks the first entry so separators go only between items, e.g. three picks
                // give n1;n2;n3. An empty list sets both fields empty, and a cancelled dialog
                // leaves them untouched.
                boolean f = true;
                for (MessageRecipientData value : users) {
                    u = value;
                    if (f == false) {
                        to.append(';');
                        b.append(';');
                    } else {
                        f = false;
                    }
                    to.append(u.getName());
                    b.append(u.getEmailAddress());
                }
                owner.recipientNameField.setText(to.toString());
                owner.recipientEmailField.setText(b.toString());
            }
        }
    }
