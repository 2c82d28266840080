/*
 * Reads WeChat Pay settings from the Spring Environment on every call, without caching. A static
 * ThreadLocal appId, set through setAppId, chooses which merchant's mchId, key and certificate
 * entry are looked up. It is shared by all instances on that thread. When it is blank, the
 * configured default appId is used. On a thread, call setAppId before the getters or toProperties
 * to target a non-default merchant.
 */
package com.ec.primus.component.service.payment.service.component.wechat.config;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

/**
 * @Description: 从Environment中加载支付配置
 */
public class WechatPaymentConfigOfEnvironment {

    private static final Logger log = LoggerFactory.getLogger(WechatPaymentConfigOfEnvironment.class);
    /**
     * 当前线程指定的appId
     */
    private static final ThreadLocal<String> APP_ID_STORAGE = new ThreadLocal<>();

    private Environment environment;

    public WechatPaymentConfigOfEnvironment(Environment environment) {
        this.environment = environment;
    }

    public String getReturnUrl() {
        return environment.getProperty("primus.payment.returnUrl");
    }


    public String getShowUrl() {
        return environment.getProperty("primus.payment.showUrl");
    }


    public String getNotifyUrl() {
        return environment.getProperty("primus.payment.wechat.notifyUrl");
    }

    public String getRefundNotifyUrl() {
        return environment.getProperty("primus.payment.wechat.refundNotifyUrl");
    }

    /**
     * The value is never removed, so it stays in force for later work on this thread until
     * replaced. Passing a blank value falls back to the default appId.
     */
    public void setAppId(String appId) {
        APP_ID_STORAGE.set(appId);
    }

    /**
     * getAppId runs again inside each per-merchant getter. A missing appid, mchId or key property
     * gives null, which makes Properties.put throw NullPointerException.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        properties.put("appid", this.getAppId());
        properties.put("mch_id", this.getMchId());
        properties.put("key", this.getKey());

        String spbillCreateIp = this.getSpbillCreateIp();
        if (spbillCreateIp != null) {
            properties.put("spbill_create_ip", spbillCreateIp);
        }

        String loadIdentification = this.getLoadIdentification();
        if (loadIdentification != null) {
            properties.put("LOAD_IDENTIFICATION", loadIdentification);
        }
        return properties;
    }

    /**
     * Example: after setAppId("wx1"), getMchId reads primus.payment.wechat.wx1.mchId. If no appId
     * is set and no default exists, null is returned, and the per-merchant keys become
     * primus.payment.wechat.null.mchId.
     */
    public String getAppId() {
        String appId = APP_ID_STORAGE.get();
        if (StringUtils.isBlank(appId)) {
            // 从默认配置中获取
            String key = "primus.payment.wechat.defaultAppId";
            String defaultAppIdFromConfig = environment.getProperty(key);
            log.debug("Load defaultAppId:[{}] from environment config by key:[{}]", defaultAppIdFromConfig, key);
            return defaultAppIdFromConfig;
        } else {
            return appId;
        }
    }

    public String getMchId() {
        String key = "primus.payment.wechat." + this.getAppId() + ".mchId";
        String mchIdFromConfig = environment.getProperty(key);
        log.debug("Load mchId:[{}] from environment config by key:[{}]", mchIdFromConfig, key);
        return mchIdFromConfig;
    }

    public String getLoadIdentification() {
        return environment.getProperty("primus.payment.wechat." + this.getAppId() + ".loadIdentification");
    }

    /**
     * The server IP is one global property, not looked up per appId.
     */
    public String getSpbillCreateIp() {
        return environment.getProperty("primus.payment.wechat.server.ip");
    }


    public String getKey() {
        String key = "primus.payment.wechat." + this.getAppId() + ".key";
        String keyFromConfig = environment.getProperty(key);
        // Unlike getMchId, only the property name is logged, not the value.
        log.debug("Load key from environment config by key:[{}]", key);
        return keyFromConfig;
    }

}
