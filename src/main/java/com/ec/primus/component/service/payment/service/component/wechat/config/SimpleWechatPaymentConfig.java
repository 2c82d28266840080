/*
 * Holds one WeChat Pay merchant's settings as Lombok-generated bean properties, and copies the
 * ones used to sign and send requests into a Properties map that callers pass on.
 */
package com.ec.primus.component.service.payment.service.component.wechat.config;

import java.util.Properties;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class SimpleWechatPaymentConfig {

    private static final Logger log = LoggerFactory.getLogger(SimpleWechatPaymentConfig.class);

    /**
     * 微信支付商户号
     */
    private String mchId;

    private String returnUrl;

    /**
     * 页面跳转同步通知页面路径
     */
    private String showUrl;

    /**
     * 支付结果通知地址
     */
    private String notifyUrl;
    /**
     * 退款结果通知地址
     */
    private String refundNotifyUrl;

    /**
     * 微信账户AppId
     */
    private String appId;

    /**
     * 商家签名验证key
     */
    private String key;

    /**
     * 微信证书文件
     */
    private String identificationFile;
    /**
     * 微信证书密码
     */
    private String identificationPwd;

    /**
     * 服务器IP
     */
    private String spbillCreateIp;

    /**
     * Only appid, mch_id and key are always copied, plus spbill_create_ip and LOAD_IDENTIFICATION
     * when set; the URL fields and identificationPwd are never included.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        // Properties is a Hashtable, so a null appId, mchId or key makes put throw
        // NullPointerException; set all three before calling.
        properties.put("appid", getAppId());
        properties.put("mch_id", getMchId());
        properties.put("key", getKey());

        String spbillCreateIp = getSpbillCreateIp();
        // The optional entries are null-checked for the same Hashtable reason, and are simply
        // absent from the map when unset.
        if (spbillCreateIp != null) {
            properties.put("spbill_create_ip", spbillCreateIp);
        }

        if (identificationFile != null) {
            properties.put("LOAD_IDENTIFICATION", identificationFile);
        }
        return properties;
    }

}
