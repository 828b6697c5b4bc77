/*
 * Collects written bytes in a list of byte arrays instead of one growing array. Filling past
 * capacity adds a chunk rather than copying the bytes already stored. Writes go into
 * currentBuffer. When it is full, addBuffer moves to the next allocated chunk or appends a new one
 * at least twice the current chunk's size. toByteArray joins the chunks into one array of exactly
 * count bytes. Writes and toByteArray synchronize on the instance, and close does nothing, so the
 * stream stays writable.
 */
package com.melmemex.sdk_oversea.pay.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An improved ByteArrayOutputStream.
 */
public final class FastByteArrayOutputStream extends OutputStream{
	// ---------------------------------------------------------------
	// 		 区域：常量
	// ---------------------------------------------------------------
    private static final byte[] EMPTY_BYTES = new byte[0];
    
    // ---------------------------------------------------------------
   	// 		 区域：私有属性
   	// ---------------------------------------------------------------
    /** 此输出流中缓冲的字节数 */
    private int count;
    /**
     * Chunks in write order. Every chunk before currentBuffer is completely full, and
     * bufferStartOffset is their total length.
     */
    private final List<byte[]> buffers;
    
    /** 此输出流当前使用的缓冲区数组的下标 */
    private int bufferIndex;
    
    /** 当前缓冲区 */
    private byte[] currentBuffer;
    
    /** 先前缓冲区容纳的字节个数 */
    private int bufferStartOffset;
 
   	// ---------------------------------------------------------------
   	// 		 区域：公有方法
   	// ---------------------------------------------------------------
    public FastByteArrayOutputStream() {
    	// 调用有参构造
    	this((byte)0);
    }

    /**
     * Starts with one 1024-byte chunk; the byte parameter only tells this constructor apart from
     * the public one.
     */
    private FastByteArrayOutputStream(byte dummy) {
    	// 缓存字节集合
        buffers = new ArrayList<byte[]>();
        // 同步块执行期间其它线程试图访问该对象的同步代码将会被阻塞
        synchronized (this) {
            addBuffer(0x0400/*1024*/);
        }
    }
 
    /**
     * 将数据写入到输出流中
     * The behaviour is the same as ByteArrayOutputStream.write(int)
     */
    @Override
    public final synchronized void write(int b) {
    	// 1.在当前缓冲区中的写入位置=写入的字节-数量-先前缓冲区容纳的字节-数量
        int inBufferPos = count - bufferStartOffset;
        // 2.当前缓冲区已写满，增加缓冲字节数组
        if (inBufferPos == currentBuffer.length) {
            // Example: once the first chunk holds 1024 bytes, count is 1024. addBuffer(1025)
            // allocates max(2048, 1025 - 0) = 2048 bytes, and the next byte lands at index 0 of
            // the new chunk.
            addBuffer(count + 1);
            inBufferPos = 0;
        }

        currentBuffer[inBufferPos] = (byte) b;
        count++;
    }
    
    /**
     * 将数据写入到输出流中
     * The behaviour is the same as ByteArrayOutputStream.write(byte[], int, int)
     * @param b       缓冲区
     * @param off   将offset数据的第一个字节写入输出流，范围为 0 ～ (off+len-1)
     * @param len      写入的长度
     * @throws IndexOutOfBoundsException： 如果 offset 为负，或 offset+len 为负，或 offset+len 大于数组长度
     */
    @Override
    public final void write(byte[] b, int off, int len) {
        // 1.监测是否会发生越界行为
        if (off < 0
                || off/*下标*/ > b.length/*长度*/
                || len/*将要写入输出流的长度*/ < 0
                || (off + len)/*下标+长度 > 缓存数据的长度*/ > b.length
                || (off + len) < 0/*下标+长度 < 0：*/) {
            // Checked before taking the lock. The final test catches off + len overflowing
            // Integer.MAX_VALUE into a negative number.
            throw new IndexOutOfBoundsException();
        }

        // A zero-length write returns before locking and changes nothing.
        if (len == 0) {
            return;
        }

        synchronized (this) {
        	// 1.计算写入后的字节总数
            final int newCount = count + len;
            // 2.剩余待写入的字节数量
            int remaining = len;
            // Position inside currentBuffer where the first copied byte goes.
            int inBufferPos = count - bufferStartOffset;
            
            // 3.开始向输出流写入数据
            while (remaining > 0) {
            	// 4.计算本次可复制到当前缓冲区的长度
                int copyLength = Math.min(remaining, currentBuffer.length - inBufferPos);
                // 5.从源数组下标 off+len-remaining 处复制到当前缓冲区下标 inBufferPos 处
                System.arraycopy(b, off + len - remaining, currentBuffer, inBufferPos, copyLength);
                // 6.更新剩余待写入的字节数
                remaining -= copyLength;
                // 7.仍有数据未写入时继续扩容
                if (remaining > 0) {
                    // Passing the final total lets the new chunk take all remaining bytes at once
                    // when that is more than double the current chunk. Example: 100 bytes stored
                    // and a 5000-byte write give newCount 5100. 924 bytes fill the first chunk,
                    // then addBuffer(5100) allocates max(2048, 5100 - 1024) = 4076, exactly the
                    // remaining 4076.
                    addBuffer(newCount);
                    inBufferPos = 0;
                }
            }
            // 8.记录缓存字节长度
            count = newCount;
        }
    }
 
    /**
     * 将流的内容作为字节数组返回
     * The behaviour is the same as ByteArrayOutputStream.toByteArray()
     */
    public final synchronized byte[] toByteArray() {
        // 1.没有缓冲数据时返回空数组
        if (count == 0) {
            // Returns the shared empty array, so every call on an empty stream yields the same
            // instance.
            return EMPTY_BYTES;
        }
        // 2.为非0时定义一个和缓存字节数量长度一样的字节数组对象
        final byte[] result = new byte[count];
        // 3.剩余待复制的字节数
        int remaining = count;
        // 4.开始填入result中
        int start = 0;

        for (byte[] buffer : buffers) {
            // The last chunk used may be only partly filled; taking the min with remaining copies
            // just its written bytes.
            int copyLength = Math.min(buffer.length, remaining);
            System.arraycopy(buffer, 0, result, start, copyLength);
            start += copyLength;
            remaining -= copyLength;

            if (remaining == 0) {
                break;
            }
        }
        
        return result;
    }
    
    /**
     * 将流的内容作为字符串返回
     * The equivalent to: <pre>new String(byteArrayOutputStream.toByteArray())</pre>
     */
    @Override
    public final String toString() {
        // Decodes with the platform default charset.
        return new String(toByteArray());
    }
    
    /**
     * 关闭该输出流
     */
    @Override
    public final void close() throws IOException {
    }
    
   	// ---------------------------------------------------------------
   	// 		 区域：私有方法
   	// ---------------------------------------------------------------
    /**
     * 缓存字节数组扩容
     * @param minCapacity  所需的最小总容量
     */
    private void addBuffer(int minCapacity) {
    	// 1.检测buffers中是否还有已分配的下一个缓冲区
        if (bufferIndex < buffers.size() - 1) {
        	// 2.复用下一个缓冲区,累计先前缓冲区容纳的字节数量
            bufferStartOffset += currentBuffer.length;
            // 3.++在 buffers集合中的缓存数组的下标
            bufferIndex++;
            // 4.重新设置缓存字节数组-使用buffers集合中的缓存字节数组
            currentBuffer = buffers.get(bufferIndex);
        } else {
        	// 2.没有可复用的缓冲区,需要新建
        	int newSize;
        	// 3.检测是否为首个缓冲区
            if (currentBuffer == null) {
            	// 4.1首个缓冲区,按所需容量创建
                newSize = minCapacity;
                bufferStartOffset = 0;
            } else {
            	// 4.2取当前长度的两倍与所需剩余容量中较大的值进行扩容
                newSize = Math.max(currentBuffer.length << 1, minCapacity - bufferStartOffset);
                bufferStartOffset += currentBuffer.length;
            }
            // 5. ++在buffers集合中的缓存字节数组的下标
            bufferIndex++;
            // 6.扩容：生成一个newSize长度的字节数组对象
            currentBuffer = new byte[newSize];
            // 7.向buffers添加新生成的缓存字节数组
            buffers.add(currentBuffer);
        }
    }
}
