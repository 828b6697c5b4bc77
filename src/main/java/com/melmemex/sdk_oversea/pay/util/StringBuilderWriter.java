/*
 * Writer that appends all output to an in-memory StringBuilder and returns the text through
 * toString. flush and close do nothing, so the writer stays usable after closing and toString can
 * be called at any time.
 */
package com.melmemex.sdk_oversea.pay.util;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements Serializable {
	 // ---------------------------------------------------------------
   	// 		 区域：私有属性
   	// ---------------------------------------------------------------
    private final StringBuilder builder;
    
   	// ---------------------------------------------------------------
   	// 		 区域：构造方法
   	// ---------------------------------------------------------------
    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    /**
     * Starts with capacity 4; the byte parameter only separates this constructor from the default
     * one, and IoUtils uses it for the short line separator.
     */
    public StringBuilderWriter(byte dummy) {
        this.builder = new StringBuilder(0x04/*4*/);
    }
    
   	// ---------------------------------------------------------------
   	// 		 区域：公有方法
   	// ---------------------------------------------------------------
	@Override
    public final Writer append(char value) {
        builder.append(value);
        return this;
    }

	@Override
    public final Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }
    
    @Override
    public final Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }
    
    @Override
    public final void close() {
    }
    
    @Override
    public final void flush() {
    }
    
    @Override
    public final String toString() {
        return builder.toString();
    }
    
    @Override
    public final void write(String str) {
        // A null string is skipped. This differs from append(CharSequence), where StringBuilder
        // appends the text "null".
        if (str != null) {
            builder.append(str);
        }
    }
    
    @Override
    public final void write(char[] cbuf, int off, int len) {
        // A null array is skipped, but an invalid off or len still makes StringBuilder throw.
        if (cbuf != null) {
            builder.append(cbuf, off, len);
        }
    }
}
