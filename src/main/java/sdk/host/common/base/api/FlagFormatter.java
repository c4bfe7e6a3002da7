/*
 * Turns a command's int config flags into their decimal text; for example, 3 becomes "3".
 */
package sdk.host.common.base.api;

/** Formats a command's config flags for its search tag ("info"). */
public class FlagFormatter {
	public static String format(int configFlags) {
		return String.valueOf(configFlags);
	}
}
