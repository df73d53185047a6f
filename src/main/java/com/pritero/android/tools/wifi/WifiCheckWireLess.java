/*
 * Static helpers that read the current wifi connection and DHCP lease from the system WifiManager
 * and return them as text. IP values come back from the platform as ints and pass through FormatIP
 * to become dotted strings. Each call fetches the manager again from the given context and
 * overwrites the shared static fields, so those fields hold only the results of the last call.
 */
package com.pritero.android.tools.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class WifiCheckWireLess
{
	private static WifiManager wifiManager;// 定义值
	private static WifiInfo wifiInfo;
	private static DhcpInfo dhcpInfo;

	/**
	 * 获取手机IP
	 * 
	 */
	public static String getIp(Context context)
	{

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);// 创建wifiManager对象
		wifiInfo = wifiManager.getConnectionInfo();// 获得连接信息
		// The address is an int in the platform's byte order and is passed unchanged to FormatIP.
		int ip = wifiInfo.getIpAddress();
		return FormatIP(ip);
	}

	/**
	 * 获取Dhcp服务器，网关连同IP
	 * 
	 */
	public static String getGateWay(Context context)
	{

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = wifiManager.getDhcpInfo();
		return "dh_ip:" + FormatIP(dhcpInfo.ipAddress) + "\ndh_gateway"
				+ FormatIP(dhcpInfo.gateway);
	}

	/**
	 * 获取wifi网关IP
	 * 
	 */
	public static String getGateWayIp(Context context)
	{

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);// 创建wifiManager对象
		dhcpInfo = wifiManager.getDhcpInfo();
		return FormatIP(dhcpInfo.gateway);
	}

	/**
	 * 获取手机Mac地址
	 * 
	 */
	public static String getLocalMacAddress(Context context)
	{
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);// 创建wifiManager对象
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Formatter.formatIpAddress reads the lowest byte first, which matches how WifiInfo and
	 * DhcpInfo store addresses.
	 */
	private static String FormatIP(int IpAddress)
	{
		return Formatter.formatIpAddress(IpAddress);// 调用静态内部类Formatter包含的工具方法
	}
}
