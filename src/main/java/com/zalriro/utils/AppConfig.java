package com.zalriro.utils;

/**
 * 游戏服务器配置
 */
public class AppConfig {
	/** 桃园结义 */
	public static final String INT_IP = "app.sample-server.example";
	/** 逐鹿中原 */
	public static final String GUO_IP = "guo.sample-server.example";
	/** 渠道 */
	public static final String SOURCE = "android";
}
