/*
 * Holds one push command: what to collect or upload (command code, flags, log level, date ratios,
 * file paths and names, buffer files, plugin sub-commands) plus state updated while it is handled
 * (retry count, upload files, result code and message, zip size, last upload time). Both
 * constructors fill the same defaults, a fresh id and the current date; PushCommandParser then
 * overwrites fields from a key=value string. toString writes that form back, or returns the raw
 * string the command was parsed from when there is one.
 */
package com.tencent.mtt.log.internal.push;

import android.text.TextUtils;

import sdk.host.common.base.api.FlagFormatter;
import sdk.host.common.base.util.DateUtil;
import sdk.host.common.base.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushCommand {
	/**
	 * Generated per instance by TextUtil.newId unless the parsed string carries an id.
	 */
	public String id;
	public boolean testMode;
	public boolean sampled;
	public int command;
	public int configFlags;
	public int logLevel;
	public float beginDateRatio;
	public float afterDateRatio;
	public String info;
	public Date date;
	public ArrayList filePaths;
	public ArrayList fileNames;
	public ArrayList subCommands;
	public int idleLimit;
	public String filter;
	public String rawCommand;
	/**
	 * Epoch milliseconds when the parser got a positive relative value, or the non-positive value
	 * exactly as given.
	 */
	public long expireTime;
	public long forceStopTime;
	public Map extraParams;
	public volatile int retryCount;
	public int slowThreshold;
	public String errorMessage;

	public int eventHoursLimit;
	public volatile List uploadFiles;
	public List bufferFiles;
	public int resultCode;
	public String resultMsg;
	public long zipSize;
	public volatile long lastUploadTime;
	public boolean dirty;

	public PushCommand() {
		this.id = TextUtil.newId();
		this.testMode = false;
		this.sampled = false;
		this.command = 0;
		this.configFlags = 7;
		this.logLevel = 126;
		this.beginDateRatio = 2.0F;
		this.afterDateRatio = 0.1F;
		this.date = new Date();
		this.lastUploadTime = -1L;
		this.dirty = false;
		this.info = "";
		this.eventHoursLimit = 24;
		this.filePaths = new ArrayList();
		this.fileNames = new ArrayList();
		this.idleLimit = 50;
		this.subCommands = new ArrayList();
		this.rawCommand = "";
		this.retryCount = 0;
		this.slowThreshold = 0;
		this.errorMessage = null;
		this.bufferFiles = null;
		this.resultCode = 0;
		this.resultMsg = "";
		this.zipSize = 0L;
	}

	public PushCommand(int command) {
		this.id = TextUtil.newId();
		this.testMode = false;
		this.sampled = false;
		this.command = 0;
		this.configFlags = 7;
		this.logLevel = 126;
		this.beginDateRatio = 2.0F;
		this.afterDateRatio = 0.1F;
		this.date = new Date();
		this.lastUploadTime = -1L;
		this.dirty = false;
		this.info = "";
		this.eventHoursLimit = 24;
		this.filePaths = new ArrayList();
		this.fileNames = new ArrayList();
		this.idleLimit = 50;
		this.subCommands = new ArrayList();
		this.rawCommand = "";
		this.retryCount = 0;
		this.slowThreshold = 0;
		this.errorMessage = null;
		this.bufferFiles = null;
		this.resultCode = 0;
		this.resultMsg = "";
		this.zipSize = 0L;
		// The given code replaces the default 0 assigned above.
		this.command = command;
	}

	/**
	 * Returns "Unknown" for a null map, an empty key, a missing key or a null value, so callers
	 * can concatenate the result without checks.
	 */
	public static String getValueOrUnknown(Map map, String key) {
		if ((map != null) && (!TextUtils.isEmpty(key))) {
			String value = (String) map.get(key);
			if (value != null) {
				return value;
			}
		}
		return "Unknown";
	}

	public void setInfo(String value) {
		// Builds the info string when none is given; e.g. with no extraParams it is the formatted
		// flags followed by "_Unknown_Unknown_Unknown_Unknown".
		if (TextUtils.isEmpty(value)) {
			String ftName = getValueOrUnknown(this.extraParams,
											  "ft_name");
			String moduleId = getValueOrUnknown(this.extraParams,
												"module");
			String bizCode = getValueOrUnknown(this.extraParams,
											   "code");
			String errorType = getValueOrUnknown(this.extraParams,
												 "code_type");

			value = FlagFormatter.format(configFlags) + "_" + ftName + "_" + moduleId + "_" +
						  bizCode + "_" + errorType;
		}
		info = value;
	}

	public void addFiles(List files) {
		if (files == null) {
			return;
		}
		// Null entries are skipped; the cast expects every element to be a File.
		for (File file : (List<File>) files) {
			if (file != null) {
				addFilePath(file.getAbsolutePath());
			}
		}
	}

	public void addFilePath(String path) {
		// Paths beyond the 50th are dropped without notice; fileNames has the same cap.
		if (this.filePaths.size() < 50) {
			this.filePaths.add(path);
		}
	}

	public void addFileName(String name) {
		if (this.fileNames.size() < 50) {
			this.fileNames.add(name);
		}
	}

	public void addBufferFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// bufferFiles stays null until the first non-empty path arrives, which is why toString
		// checks it for null.
		if (this.bufferFiles == null) {
			this.bufferFiles = new ArrayList();
		}
		// A repeated buffer path is kept only once.
		if (!this.bufferFiles.contains(path)) {
			this.bufferFiles.add(path);
		}
	}

	@Override
	public String toString() {
		// A parsed command prints its raw string unchanged, so fields changed after parsing do not
		// show up here.
		if (!TextUtils.isEmpty(this.rawCommand)) {
			return this.rawCommand;
		}
		StringBuilder builder = new StringBuilder();
		// Keys match the ones PushCommandParser reads and booleans are written as 1 or 0; e.g.
		// default fields begin with "c=0&cf=7&t=0".
		builder.append("c").append("=").append(this.command);
		builder.append("&").append("cf").append("=").append(this.configFlags);
		boolean flag = this.testMode;
		builder.append("&").append("t").append("=");
		if (flag) {
			builder.append("1");
		}
		else {
			builder.append("0");
		}
		builder.append("&").append("date").append("=").append(DateUtil.format(this.date));
		builder.append("&").append("bdate").append("=").append(this.beginDateRatio);
		builder.append("&").append("adate").append("=").append(this.afterDateRatio);
		builder.append("&").append("lv").append("=").append(this.logLevel);
		flag = this.sampled;
		builder.append("&").append("s").append("=");
		if (flag) {
			builder.append("1");
		}
		else {
			builder.append("0");
		}
		// Optional pairs appear only when set: info when non-empty, eh and slmt when positive, and
		// one f or bf pair per stored path.
		if (!TextUtils.isEmpty(this.info)) {
			builder.append("&").append("info").append("=").append(this.info);
		}
		if (this.eventHoursLimit > 0) {
			builder.append("&").append("eh").append("=").append(this.eventHoursLimit);
		}
		if ((this.filePaths != null) && (this.filePaths.size() > 0)) {
			Iterator iterator = this.filePaths.iterator();
			while (iterator.hasNext()) {
				String path = (String) iterator.next();
				builder.append("&").append("f").append("=").append(path);
			}
		}
		if ((this.bufferFiles != null) && (this.bufferFiles.size() > 0)) {
			Iterator iterator = this.bufferFiles.iterator();

			while (iterator.hasNext()) {
				String path = (String) iterator.next();
				builder.append("&").append("bf").append("=").append(path);
			}
		}
		if (this.slowThreshold > 0) {
			builder.append("&").append("slmt").append("=").append(this.slowThreshold);
		}
		// The id is always the last pair.
		builder.append("&").append("id").append("=").append(this.id);
		return builder.toString();
	}
}
