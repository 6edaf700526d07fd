/*
 * Holds RabbitMQ connection settings and the exchange, queue and routing-key names as public,
 * non-final statics, so any code can read or reassign them.
 */
package com.cydelix.tangphone.service;

public class RabbitMQConfig {
	
	public static String MQ_USERNAME = "mmm_push_server";
	public static  String MQ_PASSWORD = "MQ_PASSWORD_PLACEHOLDER";
	public static  String MQ_HOST = "192.168.11.205";
	/**
	 * The port is stored as a String rather than an int.
	 */
	public static  String MQ_PORT = "5672";
	public static  String MQ_VHOST = "mmm";
	
	//收
		public static  String MQ_RECEIVE_EX = "MMM_exchange_develop";
		/**
		 * The receive side uses this queue name and a routing key with the same value.
		 */
		public static  String MQ_RECEIVE_QUEUE = "sample.user.test1";
		//需要绑定的routing key
		public static  String MQ_RECEIVE_KEY = "sample.user.test1";
		//发
		public static  String MQ_SEND_EX = "MMM_up_exchange_develop";
		public static  String MQ_SEND_KEY = "sample.user.test2";//寻址 发布到队列所用的key
		public static  String HELLO = "";
}
