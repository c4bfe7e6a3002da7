/*
 * Visitor that PluginManager.notifyPlugins runs over its plugins, calling onAction with the same
 * argument array on each visited SdkPlugin.
 */
package com.tencent.mtt.log.internal;

import sdk.host.common.base.api.SdkPlugin;
import shared.foundation.common.base.util.ItemVisitor;

class PluginAction implements ItemVisitor {
	final Object[] args;

	PluginAction(PluginManager manager, Object[] params) {
		args = params;
	}

	public void invokeAction(SdkPlugin plugin) {
		plugin.onAction(args);
	}

	@Override
	public void visit(Object item) {
		invokeAction((SdkPlugin) item);
	}
}
