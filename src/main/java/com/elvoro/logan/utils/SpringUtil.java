package com.elvoro.logan.utils;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

/**
 * Resource look-up through Spring: a name may carry a prefix such as "classpath:" or "file:".
 */
public class SpringUtil {
	/**
	 * One loader serves every call, and a name without a prefix is looked up on the class path.
	 */
	private static final DefaultResourceLoader loader = new DefaultResourceLoader();

	public static Resource getResource(String name) {
		return loader.getResource(name);
	}
}
