/*
 * Turns a push string of key=value pairs joined by '&' into a PushCommand. parseCommand fills a
 * given command in place and returns it, while parse starts from a fresh one with defaults. Known
 * keys are matched case-insensitively and set fields; the plugin keys pid, pa and pp are only
 * collected during the loop and turned into PluginCommand sub-commands once every pair has been
 * read. An exception such as a bad number ends parsing and is logged, leaving the fields set up to
 * that point.
 */
package com.tencent.mtt.log.internal.push;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.logging.LogFacade;

import sdk.host.common.base.util.DateUtil;
import sdk.host.common.base.util.TextUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class PushCommandParser {
	public static PushCommand parse(String commandString) {
		PushCommand pushCommand = new PushCommand();
		parseCommand(commandString, pushCommand);
		return pushCommand;
	}

	public static PushCommand parseCommand(String commandString, PushCommand pushCommand) {
		LogFacade.debug("LOGSDK_PushCommandParser", "parsePushCommand, " + commandString);
		// The raw string is stored before any check, even when null or empty, and toString returns
		// it whenever it is non-empty.
		pushCommand.rawCommand = commandString;
		if ((commandString != null) && (commandString.length() > 0)) {
			try {
				String[] parts = commandString.split("&");
				if ((parts != null) && (parts.length > 0)) {
					String pluginIds = null;
					String pluginActions = null;
					String pluginParams = null;
					for (int i = 0; i < parts.length; i++) {
						String part = parts[i];
						if ((part != null) && (part.length() > 0)) {
							// Only pair[1] is used, so a value is cut at its first '='; e.g.
							// "info=a=b" sets info to "a". Pairs lacking a value, or with an empty
							// key or value after trimming, are skipped.
							String[] pair = part.split("=");
							if ((pair != null) && (pair.length > 1)) {
								String key = pair[0].trim();
								String value = pair[1].trim();
								if ((!TextUtil.isEmpty(key)) && (!TextUtil.isEmpty(value))) {
									if ("c".equalsIgnoreCase(key)) {
										pushCommand.command = Integer.parseInt(value);
									}
									else if ("cf".equalsIgnoreCase(key)) {
										pushCommand.configFlags = Integer.parseInt(value);
									}
									else if ("t".equalsIgnoreCase(key)) {
										// Only "1" turns test mode on; any other value turns it
										// off.
										pushCommand.testMode = value.equals("1");
									}
									else if ("lv".equalsIgnoreCase(key)) {
										pushCommand.logLevel = Integer.valueOf(value);
									}
									else if ("date".equalsIgnoreCase(key)) {
										try {
											// An unparseable date only prints a trace and keeps
											// the previous date, unlike a bad number, which aborts
											// the whole parse.
											Date date = DateUtil.parse(value);
											if (date != null) {
												pushCommand.date = date;
											}
										}
										catch (ParseException e) {
											e.printStackTrace();
										}
									}
									else if ("bdate".equalsIgnoreCase(key)) {
										pushCommand.beginDateRatio = Float.parseFloat(value);
									}
									else if ("adate".equalsIgnoreCase(key)) {
										pushCommand.afterDateRatio = Float.parseFloat(value);
									}
									else if ("info".equalsIgnoreCase(key)) {
										pushCommand.info = value;
									}
									else if ("eh".equalsIgnoreCase(key)) {
										pushCommand.eventHoursLimit = Integer.parseInt(value);
									}
									else if (("f".equalsIgnoreCase(key)) || (
											"dir".equalsIgnoreCase(key))) {
										// Both "f" and "dir" go to filePaths, subject to its
										// 50-entry cap.
										pushCommand.addFilePath(value);
									}
									else if ("fi".equalsIgnoreCase(key)) {
										pushCommand.addFileName(value);
									}
									else if ("idl".equalsIgnoreCase(key)) {
										pushCommand.idleLimit = Integer.parseInt(value);
									}
									else if ("bf".equalsIgnoreCase(key)) {
										pushCommand.addBufferFile(value);
									}
									else if ("pid".equalsIgnoreCase(key)) {
										// A later pid, pa or pp pair replaces an earlier one.
										pluginIds = value;
									}
									else if ("pa".equalsIgnoreCase(key)) {
										pluginActions = value;
									}
									else if ("pp".equalsIgnoreCase(key)) {
										pluginParams = value;
									}
									else {
										long time;
										// Positive "it" and "fpst" values are offsets added to the
										// current time in milliseconds, e.g. it=60000 at time T
										// gives expireTime T+60000; zero or negative values are
										// stored unchanged.
										if ("it".equalsIgnoreCase(key)) {
											time = Long.parseLong(value);
											if (time <= 0L) {
												pushCommand.expireTime = time;
											}
											else {
												pushCommand.expireTime = (time + System
														.currentTimeMillis());
											}
										}
										else if ("fpst".equalsIgnoreCase(key)) {
											time = Long.parseLong(value);
											if (time <= 0L) {
												pushCommand.forceStopTime = time;
											}
											else {
												pushCommand.forceStopTime = (time + System
														.currentTimeMillis());
											}
										}
										else if ("flt".equalsIgnoreCase(key)) {
											pushCommand.filter = value;
										}
										else if ("slmt".equalsIgnoreCase(key)) {
											pushCommand.slowThreshold = Integer.parseInt(value);
										}
										else if ("id".equalsIgnoreCase(key)) {
											pushCommand.id = value;
										}
									}
								}
							}
						}
					}
					// Runs after the whole loop, so the plugin keys may appear in any order within
					// the string.
					buildSubCommands(pushCommand, pluginIds, pluginActions, pluginParams);
				}
			}
			catch (Throwable throwable) {
				throwable.printStackTrace();
				LogFacade.info("LOGSDK_PushCommandParser", "parse push str failed! msg=" +
						throwable.getMessage() + "; cmdString=" + commandString);
			}
		}
		return pushCommand;
	}

	private static void buildSubCommands(PushCommand pushCommand, String pluginIds, String pluginActions, String pluginParams) {
		// All three plugin keys must be present and hold the same number of ';'-separated entries,
		// otherwise no sub-commands are added.
		if ((TextUtils.isEmpty(pluginIds)) || (TextUtils.isEmpty(pluginActions)) ||
				(TextUtils.isEmpty(pluginParams))) {
			return;
		}
		String[] ids = pluginIds.split(";");
		String[] actions = pluginActions.split(";");
		String[] paramGroups = pluginParams.split(";");

		if ((ids == null) || (actions == null) || (paramGroups == null) ||
				(ids.length != actions.length) ||
				(actions.length != paramGroups.length)) {
			return;
		}
		int i = 0;

		// E.g. pid=1;2, pa=1;3 and pp={};{x,y} give plugin 1 action 1 with null params, because
		// "{}" is only two characters long, and plugin 2 action 3 with params [x, y].
		while (i < paramGroups.length) {
			PluginCommand subCommand = new PluginCommand();
			// A non-numeric id or action throws into the catch in parseCommand, so sub-commands
			// already built stay in the list.
			subCommand.pluginId = Integer.parseInt(ids[i]);
			subCommand.action = Integer.parseInt(actions[i]);
			String group = paramGroups[i];
			// parameters are given as "{p1,p2,...}"
			if ((!TextUtils.isEmpty(group)) && (group.contains("{")) && (group.contains("}")) &&
					(group.length() > 2)) {
				// Takes the text between the first '{' and the first '}' and splits it on ','; a
				// group without braces leaves params null.
				String[] values = group
						.substring(group.indexOf("{") + 1, group.indexOf("}")).split(",");
				if ((values != null) && (values.length > 0)) {
					subCommand.params = new ArrayList();
					int index = 0;
					while (index < values.length) {
						subCommand.params.add(values[index]);
						index += 1;
					}
				}
			}
			pushCommand.subCommands.add(subCommand);
			i += 1;
		}
	}
}
