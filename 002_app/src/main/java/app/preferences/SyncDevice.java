/*
 * One row of the device table. Status 0 marks a device not yet stored on the server; edited is set
 * by DeviceTableModel.setValueAt and makes SaveSyncTask send an update.
 */
package app.preferences;

class SyncDevice {
    int status;
    String deviceId;
    String description;
    String deviceType;
    boolean active;
    boolean unicode;
    boolean edited;

    final SyncPreferencePanel panel;

    SyncDevice(final SyncPreferencePanel panel, final int status, final String deviceId, final String descr, final String type, final boolean active, final boolean unicode) {
        this.panel = panel;
        this.status = status;
        this.deviceId = deviceId;
        this.description = descr;
        this.deviceType = type;
        this.active = active;
        this.unicode = unicode;
    }
}
