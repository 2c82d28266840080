/*
 * Publishes the set of payment channels the system supports through a single POST endpoint,
 * soa/paymentChannelApi/listSupportedPaymentChannels. The endpoint takes no request body and
 * returns whatever collection PaymentChannelService reports, unchanged.
 */
package com.ec.primus.component.service.payment.api;

import com.ec.primus.component.model.base.exception.annotation.BizExceptionResponse;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.vo.IPaymentChannel;
import com.ec.primus.component.model.payment.vo.PaymentChannelVO;
import com.ec.primus.component.service.payment.service.PaymentChannelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 支付渠道 API 接口
 *
 */
@Api(tags = "支付渠道接口")
@RestController
@RequestMapping("soa/paymentChannelApi")
public class PaymentChannelApiController implements IPaymentChannelApi {

    private static final Logger log = LoggerFactory.getLogger(PaymentChannelApiController.class);
    private final PaymentChannelService paymentChannelService;

    @Autowired
    public PaymentChannelApiController(final PaymentChannelService paymentChannelService) {
        // Constructor injection keeps the service reference final and shared by all requests.
        this.paymentChannelService = paymentChannelService;
    }

    @Override
    @ApiOperation(value = "获取所有可用支付渠道", notes = "@developer 张三<br/>获取所有可用支付渠道", response = PaymentChannelVO.class, responseContainer = "List")
    @BizExceptionResponse(PaymentExceptionEnum.class)
    @PostMapping("listSupportedPaymentChannels")
    public Collection<IPaymentChannel> listSupportedPaymentChannels() {
        // Swagger describes each element as a PaymentChannelVO inside a List, while the Java
        // signature returns the IPaymentChannel interface, so the JSON shape comes from the
        // concrete objects the service returns.
        return paymentChannelService.listSupportedPaymentChannels();
    }
}
