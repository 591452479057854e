package com.huawei.inputmethod.intelligent.model.out.unionresource;

/**
 * 下载进度监听器
 */
public interface OnProgressUpdateListener {
    /**
     * 更新进度
     *
     * @param progress 进度
     */
    void onProgress(int progress);

    /**
     * 更新下载进度
     *
     * @param progress 进度
     */
    void onBytesProgress(long progress);

    /**
     * 更新成功
     */
    void onSuccess();

    /**
     * 更新失败
     */
    void onFailure();
}
