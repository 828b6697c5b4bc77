package com.melmemex.sdk_oversea.cache;

/**
 * 文件对应目录路径
 */
public interface DirectoryProvider<T> {

	/**
	 * 缓存对应的路径，由其owner缓存类生成
	 */
	public abstract String getDirectory();
	
}
