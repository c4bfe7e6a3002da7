/*
 * Singleton registry of SdkPlugin instances keyed by integer id. Plugins register once and can be
 * notified all together through notifyPlugins. applyCommands takes the plugin sub-commands of a
 * parsed PushCommand and starts, stops or reconfigures the matching plugins. The backing
 * ConcurrentHashMap lets registration and lookups run on different threads.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;

import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.push.PluginCommand;
import com.tencent.mtt.log.internal.push.PushCommand;

import logsdk.base.common.core.util.CollectionUtils;
import sdk.host.common.base.api.SdkPlugin;
import shared.foundation.common.base.util.Checks;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum PluginManager {
	INSTANCE;

	/**
	 * Boxed Integer plugin ids mapped to SdkPlugin values.
	 */
	private final Map plugins = new ConcurrentHashMap();

	public static void applyCommands(PushCommand pushCommand) {
		if ((pushCommand == null) || (CollectionUtils.isEmpty(pushCommand.subCommands))) {
			return;
		}
		Context appContext = AppContext.getAppContext();
		// Starting a plugin needs the application context, so no sub-command is applied before
		// AppContext is initialized.
		if (appContext == null) {
			return;
		}
		Iterator iterator = pushCommand.subCommands.iterator();
		while (iterator.hasNext()) {
			PluginCommand subCommand = (PluginCommand) iterator.next();
			int pluginId = subCommand.pluginId;
			int action = subCommand.action;
			List params = subCommand.params;
			SdkPlugin plugin = INSTANCE.getPlugin(pluginId);
			// Sub-commands naming an id that was never registered are skipped.
			if (plugin == null) {
				continue;
			}
			// Action 1 marks the plugin in use and starts it, 2 marks it unused and stops it, 3
			// replaces its params; any other value is ignored.
			switch (action) {
				case 1:
					plugin.setInUse(true);
					plugin.start(appContext);
					break;
				case 2:
					plugin.setInUse(false);
					plugin.stop();
					break;
				case 3:
					plugin.setParams(params);
					break;
				default:
					break;
			}
		}
	}

	public void registerPlugin(int pluginId, SdkPlugin plugin) {
		// The first registration for an id wins; later calls with the same id leave the stored
		// plugin unchanged.
		if (!this.plugins.containsKey(pluginId)) {
			Checks.notNull(plugin);
			this.plugins.put(pluginId, plugin);
			LogFacade.debug("LOGSDK_SdkPluginManager", "addPlugin: " + pluginId + ", " +
					plugin);
		}
	}

	public void notifyPlugins(Object... args) {
		CollectionUtils.forEachValue(this.plugins, new PluginAction(this, args));
	}

	public boolean isPluginInUse(int pluginId) {
		SdkPlugin plugin = (SdkPlugin) this.plugins.get(pluginId);
		boolean inUse;
		// An unregistered id reports false.
		if ((plugin != null) && (plugin.isInUse())) {
			inUse = true;
		}
		else {
			inUse = false;
		}
		LogFacade.debug("LOGSDK_SdkPluginManager", "isInUse, " + pluginId + ", " + inUse);
		return inUse;
	}

	public SdkPlugin getPlugin(int pluginId) {
		return (SdkPlugin) this.plugins.get(pluginId);
	}
}
