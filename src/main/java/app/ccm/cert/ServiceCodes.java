/*
 * Holds two constant arrays of numeric code strings, reopenCodes and errorCodes.
 */
package app.ccm.cert;

public interface ServiceCodes {
    String[] reopenCodes = {
        "253020100", "253020101", "253020210", "253020403"
    };

    String[] errorCodes = {
        "253020111", "253020208", "253020209", "851920013"
    };
}
