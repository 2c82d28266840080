/*
 * Plain implementation of IPaymentChannel, with Lombok generating the getters the interface
 * requires and both constructors.
 */
package com.ec.primus.component.model.payment.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentChannelVO implements IPaymentChannel {
    private String identity;
    private String name;
    private String description;
}
