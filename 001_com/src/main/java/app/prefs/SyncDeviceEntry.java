/*
 * Plain holder for one row of the sync device table: id, name, host, path, enabled and online
 * flags, and the owning panel. The constructor sets all of these except trusted, which starts as
 * false.
 */
package app.prefs;

/**
 * Entry describing a device in the sync device table.
 */
class SyncDeviceEntry
{
    int deviceId;
    String name;
    String host;
    String path;
    boolean enabled;
    boolean online;
    boolean trusted;
    final SyncPreferencePanel owner;

    /**
     * Initializes an new instance.
     *
     */
    SyncDeviceEntry(SyncPreferencePanel my, final int localDeviceId, final String description, final String hostname, final String userPath, final boolean syncEnabled, final boolean presence)
    {
        owner = my;
        deviceId = localDeviceId;
        name = description;
        host = hostname;
        path = userPath;
        enabled = syncEnabled;
        online = presence;
    }
}
