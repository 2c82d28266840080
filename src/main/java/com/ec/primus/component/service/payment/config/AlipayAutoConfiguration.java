/*
 * Registers the Alipay payment component and its global settings only when some bean in the
 * context carries @EnableAlipay.
 */
package com.ec.primus.component.service.payment.config;

import com.ec.primus.component.service.payment.annotation.EnableAlipay;
import com.ec.primus.component.service.payment.service.component.alipay.AlipayPaymentServiceComponentRegister;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayGlobalConfiguration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 支付宝自动配置类
 *
 */
@ConditionalOnBean(annotation = EnableAlipay.class)
@Configuration
public class AlipayAutoConfiguration {

    /**
     * Spring calls register() on the returned object after it is constructed and injected, so
     * registration happens at context startup.
     */
    @Bean(initMethod = "register")
    public AlipayPaymentServiceComponentRegister getAlipayPaymentServiceComponentRegister() {
        return new AlipayPaymentServiceComponentRegister();
    }

    /**
     * Properties under primus.component.service.payment.alipay are bound onto the returned object
     * after it is created.
     */
    @ConfigurationProperties("primus.component.service.payment.alipay")
    @Bean
    public AlipayGlobalConfiguration getAlipayGlobalConfiguration() {
        return new AlipayGlobalConfiguration();
    }

}
