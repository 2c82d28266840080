package com.ec.primus.component.model.payment.service;

import com.ec.primus.component.model.payment.vo.paymentorder.CommonPaidRespVo;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderCreateReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundReqVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentOrderRefundStatusCheckRespVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentPayNotifyParseResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentPayNotifyValidateResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentRefundNotifyParseResultVO;
import com.ec.primus.component.model.payment.vo.paymentorder.PaymentRefundNotifyValidateResultVO;

import java.util.List;

/**
 * 支付组件: 一个支付渠道的实现, configurationJson 为商户在该渠道交易类型下的配置
 */
public interface IPaymentServiceComponent {

    /**
     * 支付结果通知验证
     */
    PaymentPayNotifyValidateResultVO validatePayNotify(String configurationJson, String notifyData);

    /**
     * 解析支付结果通知, 得到商户号和商户订单号
     */
    PaymentPayNotifyParseResultVO parsePayNotify(String notifyData);

    /**
     * 退款结果通知验证
     */
    PaymentRefundNotifyValidateResultVO validateRefundNotify(String configurationJson, String notifyData);

    /**
     * 解析退款结果通知, 得到商户号和商户订单号
     */
    PaymentRefundNotifyParseResultVO parseRefundNotify(String notifyData);

    /**
     * 创建支付, 返回客户端发起支付所需的参数
     */
    Object createPayment(String tradeTypeConfigurationJson, PaymentOrderCreateReqVO reqVO);

    /**
     * 查询是否已经支付
     */
    CommonPaidRespVo isPad(String configJson, String tradeNo, String mchOrderNo);

    /**
     * 发起退款
     */
    PaymentOrderRefundRespVO refund(String configurationJson, PaymentOrderRefundReqVO reqVO);

    /**
     * 查询每个退款请求号的退款状态
     */
    PaymentOrderRefundStatusCheckRespVO refundQuery(String configurationJson, String mchOrderNo, List<String> refundRequestNos);
}
