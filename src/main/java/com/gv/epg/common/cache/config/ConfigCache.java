package com.gv.epg.common.cache.config;

/**
 * 
 * 配置类型cache.
 */
public class ConfigCache {
}
