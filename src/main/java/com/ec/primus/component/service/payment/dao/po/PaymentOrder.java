/*
 * JPA entity for the payment_order table, holding one payment order per merchant order: merchant
 * identifiers, channel, amount, status, result-notification tracking and expiry. Lombok @Data
 * generates the accessors, equals and hashCode. New orders start in CREATE_PAYMENT, and the status
 * is stored through the enum's own converter. Refund request numbers are stored as one column
 * through ListStringConverter. isExpired checks expireTime against the system clock.
 */
package com.ec.primus.component.service.payment.dao.po;

import com.ec.primus.component.model.payment.enums.PaymentStatusEnum;
import com.ec.primus.jpa.converter.ListStringConverter;
import com.ec.primus.jpa.po.BaseEntity;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The composite (mchId, mchOrderNo) index serves lookups of one merchant's order by its own
 * number; it is not declared unique. The single-column indexes serve filtering by merchant,
 * channel or status.
 */
@Table(name = "payment_order",
        indexes = {
        @Index(columnList = "mchId"),
        @Index(columnList = "mchId, mchOrderNo"),
        @Index(columnList = "paymentChannel"),
        @Index(columnList = "paymentStatus")
    }
)
@Entity
@Data
public class PaymentOrder extends BaseEntity {

    // Keep this value fixed so that instances serialized earlier still deserialize after fields
    // are added.
    private static final long serialVersionUID = 7076411787442167785L;
    /**
     * 商户编号
     */
    @Column(length = 32)
    @NotNull
    private String mchId;

    /**
     * 商户订单号
     */
    @Column(length = 64)
    @NotNull
    private String mchOrderNo;

    /**
     * 支付渠道
     */
    @Column(length = 32)
    @Size(min = 1, max = 32)
    private String paymentChannel;

    /**
     * 交易类型
     */
    @Column(length = 32)
    @Size(min = 1, max = 32)
    private String tradeType;

    /**
     * 支付金额
     */
    @Min(value = 1)
    private Long amount;

    /**
     * 支付币种
     */
    @Column(length = 4)
    @Size(min = 1, max = 4)
    private String currency;

    /**
     * 支付状态
     */
    @Column
    @NotNull
    @Convert(converter = PaymentStatusEnum.Converter.class)
    private PaymentStatusEnum paymentStatus = PaymentStatusEnum.CREATE_PAYMENT;

    /**
     * 客户端IP
     */
    @Column(length = 100)
    @Size(max = 100)
    private String clientIp;

    /**
     * 设备
     */
    @Column(length = 64)
    @Size(max = 64)
    private String device;

    /**
     * 商品标题
     */
    @Column(length = 64)
    @Size(min = 1, max = 64)
    private String subject;

    /**
     * 商品描述信息
     */
    @Column(length = 128)
    @Size(min = 1, max = 128)
    private String body;

    /**
     * 额外参数
     */
    private String extra;

    /**
     * 三方公众号/应用
     */
    @Column(length = 64)
    @Size(max = 64)
    private String appId;

    /**
     * 渠道订单号
     */
    @Column(length = 64)
    @Size(max = 64)
    private String tradeNo;

    /**
     * 退款请求号
     */
    @Convert(converter = ListStringConverter.class)
    private List<String> refundRequestNo;

    /**
     * 错误码
     */
    @Column(length = 32)
    private String errCode;

    /**
     * 错误信息
     */
    @Column(length = 64)
    private String errMsg;

    /**
     * 商户扩展参数1
     */
    @Column(length = 64)
    private String param1;

    /**
     * 商户扩展参数2
     */
    private String param2;

    /**
     * 支付结果通知地址
     */
    private String notifyUrl;

    /**
     * 支付结果通知次数
     */
    private Byte notifyCount;

    /**
     * 最后一次通知时间
     */
    private Timestamp lastNotifyTime;

    /**
     * 订单失效时间
     */
    @NotNull
    private Timestamp expireTime;

    /**
     * 支付成功时间
     */
    private Timestamp paySuccessTime;

    /**
     * 支付账号
     */
    @Column(length = 64)
    @Size(max = 64)
    private String payAccount;


    // Replaces the toString that Lombok would otherwise generate.
    @Override
    public String toString() {
        // Reflection reads the fields at call time, so any added field appears in the JSON output
        // without editing this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }


    // A null expireTime counts as expired, so the result is never null even though the type is
    // boxed.
    public Boolean isExpired() {
        // The comparison is strict: with expireTime at 5000 ms and the clock at 5000 ms the order
        // is not yet expired, and at 5001 ms it is.
        return this.expireTime == null || this.expireTime.getTime() < System.currentTimeMillis();
    }
}
