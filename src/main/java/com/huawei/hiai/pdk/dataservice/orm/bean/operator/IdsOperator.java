/*
 * Parcelable operator contract; each operator also reports an integer code.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcelable;

public interface IdsOperator extends Parcelable {
    int getCode();
}
