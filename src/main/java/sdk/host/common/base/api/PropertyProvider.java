/*
 * A single-method interface that returns a raw Map, which the host fills with its properties.
 */
package sdk.host.common.base.api;

import java.util.Map;

/** Host properties written into the device-properties file of an upload. */
public interface PropertyProvider {
	Map printProperties();
}
