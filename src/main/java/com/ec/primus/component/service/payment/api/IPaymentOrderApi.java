package com.ec.primus.component.service.payment.api;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.base.exception.BizBusinessException;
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

/**
 * 支付单 API
 *
 */
public interface IPaymentOrderApi {

    /**
     * 获取支付单
     *
     * @param reqVO 查询支付单 VO
     * @return 支付单 VO
     */
    PaymentOrderVO findPaymentOrder(PaymentOrderGetReqVO reqVO);

    /**
     * 分页查询支付单
     *
     * @param reqVO 分页获取所有参数 VO
     * @return 支付单列表
     */
    PageResultVO<PaymentOrderVO> findPaymentOrders(PaymentOrderFindAllReqVO reqVO);

    /**
     * 创建支付单，用于发起支付
     *
     * @param reqVO 创建支付单 VO
     * @return 支付单 VO
     */
    PaymentOrderCreateRespVO create(PaymentOrderCreateReqVO reqVO) throws PaymentOrderIsPaidException, PaymentOrderIsExpiredException, BizBusinessException;

    /**
     * 检查支付单付款状态
     * 可根据支付单 ID 或（商户 ID 和商户支付单号）检查是否付款
     *
     * @param reqVO 检查支付单 VO
     * @return 支付状态结果
     */
    PaymentStatusCheckRespVO checkPaymentStatus(PaymentStatusCheckReqVO reqVO) throws BizBusinessException;

    /**
     * 退款
     *
     * @param reqVO 支付单退款 VO
     * @return 支付单退款结果
     */
    PaymentOrderRefundRespVO refund(PaymentOrderRefundReqVO reqVO) throws BizBusinessException;

    /**
     * 检查支付单退款状态
     *
     * @param reqVO 退款状态检查 VO
     * @return 支付单退款状态结果
     */
    PaymentOrderRefundStatusCheckRespVO checkRefundStatus(PaymentOrderRefundStatusCheckReqVO reqVO) throws BizBusinessException;

    /**
     * 关闭支付单
     *
     * @param reqVO 关闭支付单 VO
     */
    void close(PaymentOrderCloseReqVO reqVO) throws PaymentOrderIsPaidException, BizBusinessException;

    /**
     * 处理第三方支付单支付结果通知
     *
     * @param reqVO 支付单支付结果通知 VO
     */
    void handlePaymentNotify(PaymentNotifyReqVO reqVO) throws BizBusinessException;

    /**
     * 处理第三方支付单退款结果通知
     *
     * @param reqVO 支付单退款结果通知 VO
     */
    void handleRefundNotify(RefundNotifyReqVO reqVO) throws BizBusinessException;
}
