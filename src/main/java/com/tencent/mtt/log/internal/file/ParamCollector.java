/*
 * Appends each visited map entry to the list given at construction as a raw "key=value" string;
 * unlike EncodedParamCollector, the value is not encoded.
 */
package com.tencent.mtt.log.internal.file;

import java.util.List;
import java.util.Map;

import shared.foundation.common.base.util.EntryVisitor;

final class ParamCollector implements EntryVisitor {
    final List params;

    ParamCollector(List list) {
        this.params = list;
    }

    @Override
    public void visit(Map.Entry obj) {
        this.params.add(((String) obj.getKey()) + "=" + ((String) obj.getValue()));
    }
}
