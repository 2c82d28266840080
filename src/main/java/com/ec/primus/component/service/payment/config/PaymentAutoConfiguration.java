/*
 * Activated only when a bean annotated with @EnablePayment exists, this configuration wires the
 * payment module: JPA entities and repositories from the dao packages, components from the api and
 * service packages, and a mock payment component. The mock component is always created, but it is
 * enabled against the channel register only when the mock property says so.
 */
package com.ec.primus.component.service.payment.config;

import com.ec.primus.component.service.payment.annotation.EnablePayment;
import com.ec.primus.component.service.payment.mock.MockPaymentServiceComponent;
import com.ec.primus.component.service.payment.service.PaymentChannelRegister;
import com.ec.primus.component.service.payment.service.TradeTypeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 支付配置类
 *
 */
@ConditionalOnBean(annotation = EnablePayment.class)
@Configuration
@EntityScan(basePackages = "com.ec.primus.component.service.payment.dao.po")
@EnableJpaRepositories("com.ec.primus.component.service.payment.dao.repository")
@ComponentScan(basePackages = {
        "com.ec.primus.component.service.payment.api",
        "com.ec.primus.component.service.payment.service",
        "com.ec.primus.component.service.base.service"
})
public class PaymentAutoConfiguration {

    // Bound from primus.mock.payment.enable, and set to the text false when the property is unset.
    @Value("${primus.mock.payment.enable:false}")
    private String mockPaymentEnable;

    @Bean
    public MockPaymentServiceComponent getMockPaymentServiceComponent(
            @Autowired PaymentChannelRegister paymentChannelRegister, @Autowired TradeTypeService tradeTypeService) {
        MockPaymentServiceComponent mockPaymentServiceComponent = new MockPaymentServiceComponent(tradeTypeService);
        // This is an exact, case-sensitive match against "true": a value of true enables the mock,
        // while TRUE, True or false leave it created but not enabled.
        if (Boolean.TRUE.toString().equals(this.mockPaymentEnable)) {
            mockPaymentServiceComponent.enable(paymentChannelRegister);
        }
        return mockPaymentServiceComponent;
    }

}
