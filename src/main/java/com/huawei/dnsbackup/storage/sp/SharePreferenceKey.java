package com.huawei.dnsbackup.storage.sp;

/**
 * share preference key
 *
 */
public interface SharePreferenceKey {
	
    /**
     * key of server ip
     */
    String SERVER_IP = "server_ip";

    /**
     * key of server ip updated time
     */
    String SERVER_IP_TIME = "server_ip_time";
}
