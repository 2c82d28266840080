/*
 * Plain implementation of ITradeType. The all-arguments constructor takes the fields in declared
 * order: channel, identity, scene, name, description and demo configuration, which is how
 * MockPaymentServiceComponent builds one.
 */
package com.ec.primus.component.model.payment.vo;

import com.ec.primus.component.model.payment.enums.PaymentScene;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TradeTypeVO implements ITradeType {
    private IPaymentChannel paymentChannel;
    private String identity;
    private PaymentScene paymentScene;
    private String name;
    private String description;
    private String demoConfiguration;
}
