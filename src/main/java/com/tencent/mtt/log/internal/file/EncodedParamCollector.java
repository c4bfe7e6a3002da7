/*
 * Turns each visited map entry into a "key=value" string, with the value passed through
 * ParamEncoder.encode, and appends it to the list given at construction.
 */
package com.tencent.mtt.log.internal.file;

import java.util.List;
import java.util.Map;

import shared.foundation.common.base.util.EntryVisitor;
import shared.foundation.common.base.util.ParamEncoder;

final class EncodedParamCollector implements EntryVisitor {
    final List params;

    EncodedParamCollector(List list) {
        this.params = list;
    }

    @Override
    public void visit(Map.Entry obj) {
        // Both key and value must be Strings, or the cast throws.
        this.params.add(((String) obj.getKey()) + "=" + ParamEncoder.encode((String) obj.getValue()));
    }
}
