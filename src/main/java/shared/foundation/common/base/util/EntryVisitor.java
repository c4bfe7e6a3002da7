/*
 * A callback that takes one raw Map.Entry per call, for walking a map.
 */
package shared.foundation.common.base.util;

import java.util.Map;

/** Visits the entries of a map one by one. */
public interface EntryVisitor {
    void visit(Map.Entry entry);
}
