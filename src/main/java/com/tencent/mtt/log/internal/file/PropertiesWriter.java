/*
 * Appends each visited property string to the caller's StringBuilder as one line formatted by
 * LogLineFormatter, at ERROR level with tag "Properties", so the builder collects every line.
 */
package com.tencent.mtt.log.internal.file;

import android.util.Log;

import com.tencent.mtt.log.internal.write.LogLineFormatter;

import shared.foundation.common.base.util.ItemVisitor;

final class PropertiesWriter implements ItemVisitor {
    final StringBuilder builder;

    PropertiesWriter(StringBuilder propertiesLogBuilder) {
        this.builder = propertiesLogBuilder;
    }

    @Override
    public void visit(Object property) {
        // Items must be Strings, or the cast throws.
        appendProperty((String) property);
    }

    public void appendProperty(String property) {
        this.builder.append(LogLineFormatter.format(Log.ERROR, "Properties", property));
    }
}
