package com.huawei.hiai.nlu.sdk;

import com.huawei.hiai.nlu.model.ResponseResult;

/**
 * Wraps a caller's listener so that asynchronous part-of-speech results get user words merged
 * first.
 */
class NLUAPIService$2 implements OnResultListener<ResponseResult> {
	OnResultListener callback;
	NLUAPIService service;

	NLUAPIService$2(NLUAPIService service, OnResultListener callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	public void onResult(ResponseResult data) {
		// callback must be non-null. Each result goes through access$1400 before the caller sees
		// it.
		this.callback.onResult(NLUAPIService.access$1400(this.service, data));
	}
}
