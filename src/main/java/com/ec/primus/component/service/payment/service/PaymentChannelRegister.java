/*
 * Registers one payment channel in a single call by passing its service component to
 * PaymentService and its trade types to TradeTypeService, in that order.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.component.model.payment.vo.PaymentChannelRegisterVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付渠道注册: 支付组件交给 PaymentService, 交易类型交给 TradeTypeService
 */
@Service
public class PaymentChannelRegister {

    private final PaymentService paymentService;

    private final TradeTypeService tradeTypeService;

    @Autowired
    public PaymentChannelRegister(PaymentService paymentService, TradeTypeService tradeTypeService) {
        this.paymentService = paymentService;
        this.tradeTypeService = tradeTypeService;
    }

    public void register(PaymentChannelRegisterVO reqVO) {
        // The component is registered against the channel before the trade types, so by the time
        // trade types appear the channel already has a component.
        paymentService.register(reqVO.getPaymentChannel(), reqVO.getPaymentServiceComponent());
        tradeTypeService.register(reqVO.getTradeTypes());
    }
}
