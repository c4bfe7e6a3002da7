/*
 * Plain holder filled from a push command; params is a raw List with untyped elements.
 */
package com.tencent.mtt.log.internal.push;

import java.util.List;

/** One plugin sub-command of a push command: 1 start, 2 stop, 3 set params. */
public class PluginCommand {
	public int pluginId;
	public int action;
	public List params;
}
