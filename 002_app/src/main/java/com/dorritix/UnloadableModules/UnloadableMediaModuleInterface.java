/*
 * Contract for a media module: initialize with a WebDev, database session and module code, expose
 * a PluginHost, and unload.
 */
package com.dorritix.UnloadableModules;

import com.dorritix.WebDev;

import app.database.DatabaseSession;

import plugin.host.PluginHost;

public interface UnloadableMediaModuleInterface
{
  PluginHost getMediaView();

  void initialize(WebDev webDev, DatabaseSession session, int moduleCode);

  void unload();
}
