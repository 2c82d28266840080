/*
 * Registers the WeChat Pay component and its global settings only when some bean in the context
 * carries @EnableWechatPay, following the same pattern as the Alipay configuration.
 */
package com.ec.primus.component.service.payment.config;

import com.ec.primus.component.service.payment.annotation.EnableWechatPay;
import com.ec.primus.component.service.payment.service.component.wechat.WechatPaymentServiceComponentRegister;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatPayGlobalConfiguration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 微信支付自动配置类
 *
 */
@ConditionalOnBean(annotation = EnableWechatPay.class)
@Configuration
public class WechatPayAutoConfiguration {
    /**
     * Spring calls register() on the new object after construction and injection, so registration
     * runs at context startup.
     */
    @Bean(initMethod = "register")
    public WechatPaymentServiceComponentRegister getWechatPaymentServiceComponentRegister() {
        return new WechatPaymentServiceComponentRegister();
    }

    /**
     * Binds properties under the primus.component.service.payment.wechat-pay prefix onto the
     * returned object.
     */
    @ConfigurationProperties("primus.component.service.payment.wechat-pay")
    @Bean
    public WechatPayGlobalConfiguration getWechatPayGlobalConfiguration() {
        return new WechatPayGlobalConfiguration();
    }
}
