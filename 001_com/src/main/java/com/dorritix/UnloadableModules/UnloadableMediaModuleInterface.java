/*
 * Media module contract: load takes a WebDev, RecordSetPool and chat int; getContent returns a
 * PluginHost.
 */
package com.dorritix.UnloadableModules;

import com.dorritix.WebDev;

import app.db.RecordSetPool;

import app.plugin.host.PluginHost;

public interface UnloadableMediaModuleInterface
{
  public void load(WebDev mainWebDev, RecordSetPool dbPool, int chatRef);
  public PluginHost getContent();
  public void unload();
}
