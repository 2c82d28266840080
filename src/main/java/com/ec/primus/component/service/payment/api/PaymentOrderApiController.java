/*
 * Exposes payment order operations as POST endpoints under soa/paymentOrderApi and splits the work
 * between two injected services. Read-only lookups go to PaymentOrderService. Creating, status
 * checks, refunds, closing and third-party channel notifications go to PaymentService. Every
 * handler binds its JSON body, forwards it or unpacks a few fields, and returns the service's
 * result unchanged. Checked exceptions such as PaymentOrderIsPaidException and
 * PaymentOrderIsExpiredException are declared rather than caught, so they pass out of the
 * controller to the caller's error handling.
 */
package com.ec.primus.component.service.payment.api;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.base.exception.BizBusinessException;
import com.ec.primus.component.model.base.exception.annotation.BizExceptionResponse;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentNotifyTypeEnum;
import com.ec.primus.component.model.payment.enums.PaymentOrderExceptionEnum;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentNotifyReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCloseReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderFindAllReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderGetReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentStatusCheckReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.RefundNotifyReqVO;
import com.ec.primus.component.service.payment.exception.PaymentOrderIsExpiredException;
import com.ec.primus.component.service.payment.exception.PaymentOrderIsPaidException;
import com.ec.primus.component.service.payment.service.PaymentOrderService;
import com.ec.primus.component.service.payment.service.PaymentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 支付单 API 接口
 *
 */
@Api(tags = "支付单接口")
@RestController
@RequestMapping("soa/paymentOrderApi")
public class PaymentOrderApiController implements IPaymentOrderApi {
    private static final Logger log =
            LoggerFactory.getLogger(PaymentOrderApiController.class);
    /**
     * Handles every operation that changes or verifies a payment's state, including both kinds of
     * channel notification.
     */
    private final PaymentService paymentService;
    /**
     * Used only by the two query endpoints, findPaymentOrder and findPaymentOrders.
     */
    private final PaymentOrderService paymentOrderService;

    @Autowired
    public PaymentOrderApiController(PaymentService paymentService, PaymentOrderService paymentOrderService) {
        this.paymentService = paymentService;
        this.paymentOrderService = paymentOrderService;
    }

    @Override
    @ApiOperation(value = "查询支付单", notes = "@developer 张三<br/>查询支付单")
    @BizExceptionResponse({PaymentExceptionEnum.class, PaymentOrderExceptionEnum.class})
    @PostMapping("findPaymentOrder")
    public PaymentOrderVO findPaymentOrder(@RequestBody PaymentOrderGetReqVO reqVO) {
        // The whole request VO is forwarded, so the service decides which key inside it identifies
        // the order.
        return paymentOrderService.findPaymentOrder(reqVO);
    }

    @Override
    @ApiOperation(value = "分页查询支付单", notes = "@developer 张三<br/>分页查询支付单", response = PaymentOrderVO.class, responseContainer = "SpringPageVO")
    @BizExceptionResponse(PaymentExceptionEnum.class)
    @PostMapping("findPaymentOrders")
    public PageResultVO<PaymentOrderVO> findPaymentOrders(@RequestBody PaymentOrderFindAllReqVO reqVO) {
        return paymentOrderService.findPaymentOrders(reqVO);
    }

    @Override
    @ApiOperation(value = "创建支付单", notes = "@developer 张三<br/>创建支付单")
    @BizExceptionResponse({PaymentExceptionEnum.class, PaymentOrderExceptionEnum.class})
    @PostMapping("create")
    public PaymentOrderCreateRespVO create(@RequestBody PaymentOrderCreateReqVO reqVO) throws PaymentOrderIsPaidException, PaymentOrderIsExpiredException, BizBusinessException {
        // Creation can throw PaymentOrderIsPaidException or PaymentOrderIsExpiredException; both
        // are declared here, so they leave the controller as thrown, without being wrapped.
        return paymentService.createPaymentOrder(reqVO);
    }

    @Override
    @ApiOperation(value = "检查支付单付款状态", notes = "@developer 张三<br/>检查支付单付款状态")
    @BizExceptionResponse({PaymentExceptionEnum.class, PaymentOrderExceptionEnum.class})
    @PostMapping("checkPaymentStatus")
    public PaymentStatusCheckRespVO checkPaymentStatus(@RequestBody PaymentStatusCheckReqVO reqVO) throws BizBusinessException {
        // The request is split into id, mchId and mchOrderNo. By the interface contract, either
        // the id alone or the merchant id together with the merchant's order number identifies the
        // order, and the service receives all three values whichever are set.
        return paymentService.checkPaymentStatus(reqVO.getId(), reqVO.getMchId(), reqVO.getMchOrderNo());
    }

    @Override
    @ApiOperation(value = "退款", notes = "@developer 张三<br/>退款")
    @BizExceptionResponse({PaymentExceptionEnum.class, PaymentOrderExceptionEnum.class})
    @PostMapping("refund")
    public PaymentOrderRefundRespVO refund(@RequestBody PaymentOrderRefundReqVO reqVO) throws BizBusinessException {
        // The refund VO is forwarded whole. checkRefundStatus and the refund notification endpoint
        // are the other routes that deal with refund state.
        return paymentService.refund(reqVO);
    }

    @Override
    @ApiOperation(value = "检查支付单退款状态", notes = "@developer 张三<br/>检查支付单退款状态")
    @BizExceptionResponse({PaymentExceptionEnum.class, PaymentOrderExceptionEnum.class})
    @PostMapping("checkRefundStatus")
    public PaymentOrderRefundStatusCheckRespVO checkRefundStatus(@RequestBody PaymentOrderRefundStatusCheckReqVO reqVO) throws BizBusinessException {
        // Status is looked up by the service from the fields of the check VO; the controller adds
        // nothing to it.
        return paymentService.checkRefundStatus(reqVO);
    }

    @Override
    @ApiOperation(value = "关闭支付单", notes = "@developer 张三<br/>关闭支付单")
    @BizExceptionResponse({PaymentExceptionEnum.class, PaymentOrderExceptionEnum.class})
    @PostMapping("close")
    public void close(@RequestBody PaymentOrderCloseReqVO reqVO) throws PaymentOrderIsPaidException, BizBusinessException {
        // Closing can raise PaymentOrderIsPaidException, which the signature declares so that it
        // reaches the caller directly.
        paymentService.close(reqVO);
    }

    @Override
    @ApiOperation(value = "处理第三方支付单支付结果通知", notes = "@developer 张三<br/>处理第三方支付单支付结果通知")
    @BizExceptionResponse(PaymentExceptionEnum.class)
    @PostMapping("handlePaymentNotify")
    public void handlePaymentNotify(@RequestBody PaymentNotifyReqVO reqVO) throws BizBusinessException {
        // Payment and refund notifications share one service method, and the PAY constant tells it
        // which kind of result this is. The channel and notifyData are passed on as received, so
        // interpreting the data is left to the service.
        paymentService.handleNotify(PaymentNotifyTypeEnum.PAY, reqVO.getPaymentChannel(), reqVO.getNotifyData());
    }

    @Override
    @ApiOperation(value = "处理第三方支付单退款结果通知", notes = "@developer 张三<br/>处理第三方支付单退款结果通知")
    @BizExceptionResponse(PaymentExceptionEnum.class)
    @PostMapping("handleRefundNotify")
    public void handleRefundNotify(@RequestBody RefundNotifyReqVO reqVO) throws BizBusinessException {
        // Identical to the payment notification except for the REFUND constant, so both endpoints
        // must keep passing the type, channel and data to handleNotify in the same order.
        paymentService.handleNotify(PaymentNotifyTypeEnum.REFUND, reqVO.getPaymentChannel(), reqVO.getNotifyData());
    }

}
