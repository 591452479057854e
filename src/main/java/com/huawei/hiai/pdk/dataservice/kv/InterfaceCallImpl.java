package com.huawei.hiai.pdk.dataservice.kv;

/**
 *
 * 接口调用相关操作
 *
 */
public class InterfaceCallImpl {


    /**
     * 构造接口请求体
     *
     */
    public static class Builder {
    }
}
