/*
 * Holds the request parts shared by every builder subclass. Each instance creates its own copies,
 * and subclasses reach them through protected fields.
 */
package com.huawei.hiai.pdk.dataservice.kv;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;

/**
 * ikv接口请求体
 *
 */
public class BaseBuilder {

    /**
     * Each builder instance gets its own new data-values object, so two builders never share one.
     */
    protected IdsMainData.IdsDataValues dataValues = new IdsMainData.IdsDataValues();

    protected IdsControls.Builder controlsBuilder = new IdsControls.Builder();

    protected IdsEntitiesMetadata.Builder entitiesMetadataBuilder = new IdsEntitiesMetadata.Builder();

}
