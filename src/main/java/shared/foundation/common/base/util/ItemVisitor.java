/*
 * A callback that takes one Object per call, for walking a collection.
 */
package shared.foundation.common.base.util;

/** Visits the items of a collection one by one. */
public interface ItemVisitor {
    void visit(Object item);
}
