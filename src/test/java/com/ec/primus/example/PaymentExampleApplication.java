package com.ec.primus.example;

import com.ec.primus.component.service.payment.annotation.EnableAlipay;
import com.ec.primus.component.service.payment.annotation.EnablePayment;
import com.ec.primus.component.service.payment.annotation.EnableWechatPay;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example host: enables the payment component with both channels; its settings are application.properties beside it.
 * It is not part of the component's jar. Start it with the README's command.
 */
@SpringBootApplication
@EnablePayment
@EnableAlipay
@EnableWechatPay
public class PaymentExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(PaymentExampleApplication.class, args);
    }
}
