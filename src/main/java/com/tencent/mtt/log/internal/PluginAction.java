package com.tencent.mtt.log.internal;

import sdk.host.common.base.api.SdkPlugin;
import sdk.host.common.base.util.ItemAction;

class PluginAction implements ItemAction {
	final Object[] args;

	PluginAction(PluginManager manager, Object[] params) {
		args = params;
	}

	public void invokeAction(SdkPlugin plugin) {
		plugin.onAction(args);
	}

	@Override
	public void apply(Object item) {
		invokeAction((SdkPlugin) item);
	}
}
