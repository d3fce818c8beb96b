// Stand-in for the China Mobile music SDK: how an order is paid and its URL delivered.
package com.cmsc.cmmusic.common;

enum OrderType {
	net, sms, verifyCode
}
