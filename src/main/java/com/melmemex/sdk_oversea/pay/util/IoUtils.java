/*
 * Static stream helpers. One reads an InputStream fully into a byte array through
 * FastByteArrayOutputStream, and another reads it into a String through StringBuilderWriter. The
 * class also exposes the platform's file and line separators. Neither reader closes the stream it
 * is given.
 */
package com.melmemex.sdk_oversea.pay.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {
	// ---------------------------------------------------------------
	// 		 区域：公有常量
	// ---------------------------------------------------------------
    /**
     * The file separator (/ on Unix, \ on Windows).
     */
	public static final char FILE_SEPARATOR = File.separatorChar;
    /**
     * The line separator of the current system.
     */
	public static final String LINE_SEPARATOR;
	
	// ---------------------------------------------------------------
   	// 		 区域：静态代码块
   	// ---------------------------------------------------------------
	static {
        // LINE_SEPARATOR is whatever PrintWriter.println writes, which is the system line
        // separator, captured once when the class loads.
        final StringBuilderWriter sw = new StringBuilderWriter((byte) 0);
        final PrintWriter pw = new PrintWriter(sw);
        pw.println();
        LINE_SEPARATOR = sw.toString();
        pw.close();
    }
	
   	// ---------------------------------------------------------------
   	// 		 区域：私有方法
   	// ---------------------------------------------------------------
	/**
	 * 将 Reader 中的所有字符复制到 Writer 中
	 */
	private static long copy(Reader from, Writer to) throws IOException {
        // 1.获取创建一个内存大小为4096的字符缓存对象
        final char[] buf = new char[0x1000/*4096*/];
        // Counts characters, not bytes; readToString ignores the returned total.
        long total = 0;
        // 2.循环读取输入流转为Char
        while (true) {
            // 3.从from中读取字符到buf数组中，返回-1表示已读到流的末尾
            final int r/*读取的字符数*/ = from.read(buf);
            // Only -1 ends the loop; a read that returns fewer characters just continues.
            if (-1 == r) {
                break;
            }
            // 4.将buf数组写入to输出流中，范围0~r
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

	// ---------------------------------------------------------------
	// 		 区域：公有方法
	// ---------------------------------------------------------------
    /**
     * 从输入流读取字节
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        // 1.自定义的扩长型字节数组输出流——也可以使用ByteArrayOutputStream
        final FastByteArrayOutputStream output = new FastByteArrayOutputStream();
        // 2.定义4096大小的缓存字节数组去提供缓存
        final byte[] buffer = new byte[0x1000/*4096*/];
        // 3.循环读取in流
        while (true) {
        	// 4.将此输入流中、最多buffer.length个字节读取到buffer数组中
            final int read = input.read(buffer);
            // 5.返回-1表示已读到流的末尾
            if (-1 == read) {
                // End of stream; an empty input gives the shared empty array from
                // FastByteArrayOutputStream.
                break;
            }
            // 6.将read个字节写到此输出流中
            output.write(buffer, 0, read);
        }
        // 7.从此输出流中读取出读取的字节数组并返回
        return output.toByteArray();
    }
    
    /**
     * Decodes with the platform default charset, because the InputStreamReader is built without
     * one.
     */
    public static String readToString(final InputStream in) throws IOException {
        // 1.创建一个StringBuilderWriter接收字符
        final StringBuilderWriter writer = new StringBuilderWriter();
        //　2.将InputStream转换为字符流后，复制到StringBuilderWriter中
        copy(new InputStreamReader(in), writer);
        return writer.toString();
    }
}
