package com.huawei.hiai.nlu.sdk;

import com.huawei.hiai.nlu.model.ResponseResult;

/**
 * Wraps a caller's listener so that asynchronous segmentation results get user words merged before
 * they are passed on.
 */
class NLUAPIService$1 implements OnResultListener<ResponseResult> {
	OnResultListener callback;
	NLUAPIService service;

	NLUAPIService$1(NLUAPIService service, OnResultListener callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	public void onResult(ResponseResult data) {
		// callback must be non-null. Each result goes through access$1300 before the caller sees
		// it.
		this.callback.onResult(NLUAPIService.access$1300(this.service, data));
	}
}
