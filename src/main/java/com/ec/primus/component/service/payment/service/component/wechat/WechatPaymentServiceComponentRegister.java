/*
 * Builds the WeChat Pay registration: one PaymentChannelVO, one TradeTypeVO per WechatTradeType
 * constant, each carrying a placeholder configuration JSON, and a new
 * WechatPaymentServiceComponent. The result goes to PaymentChannelRegister in a single call. All
 * three collaborators are injected into fields, so register works only after injection has
 * completed.
 */
package com.ec.primus.component.service.payment.service.component.wechat;

import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.component.model.payment.vo.ITradeType;
import com.ec.primus.component.model.payment.vo.PaymentChannelRegisterVO;
import com.ec.primus.component.model.payment.vo.PaymentChannelVO;
import com.ec.primus.component.model.payment.vo.TradeTypeVO;
import com.ec.primus.component.service.payment.dao.repository.MerchantTradeConfigurationRepository;
import com.ec.primus.component.service.payment.service.PaymentChannelRegister;
import com.ec.primus.component.service.payment.service.component.wechat.config.SimpleWechatPaymentConfig;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatPayApiConfig;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatPayGlobalConfiguration;
import com.ec.primus.component.service.payment.service.component.wechat.config.WechatTradeType;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registers the WeChat Pay channel with PaymentChannelRegister, plus one trade type for each
 * WechatTradeType constant. The component is created here rather than scanned, so a host without
 * {@code @EnableWechatPay} needs no WeChat Pay settings.
 */
public class WechatPaymentServiceComponentRegister {

    @Autowired
    private WechatPayGlobalConfiguration wechatPayGlobalConfiguration;

    @Autowired
    private MerchantTradeConfigurationRepository merchantTradeConfigurationRepository;

    @Autowired
    private PaymentChannelRegister paymentChannelRegister;

    public void register() {
        // The channel object built below is shared by every trade type, so they all report the
        // same channel identity.
        PaymentChannelRegisterVO reqVO = new PaymentChannelRegisterVO();
        //1. 支付渠道定义
        PaymentChannelVO paymentChannel = new PaymentChannelVO(WechatPayApiConfig.PAYMENT_COMPONENT_ID,
                WechatPayApiConfig.PAYMENT_COMPONENT_NAME,
                WechatPayApiConfig.PAYMENT_COMPONENT_DESCRIPTION);
        reqVO.setPaymentChannel(paymentChannel);

        //2. 支付渠道的交易类型定义
        Collection<ITradeType> tradeTypes = Lists.newArrayList();
        // Adding a constant to WechatTradeType registers a new trade type here with no other
        // change.
        for (WechatTradeType wechatTradeType : WechatTradeType.values()) {
            // The constant's name is passed twice, and each trade type gets its own placeholder
            // JSON from buildDemoConfig.
            tradeTypes.add(new TradeTypeVO(paymentChannel, wechatTradeType.name(), wechatTradeType.getPaymentScene(),
                    wechatTradeType.name(), wechatTradeType.getDesc(), buildDemoConfig()));
        }
        reqVO.setTradeTypes(tradeTypes);

        //3. 注册支付服务组件
        reqVO.setPaymentServiceComponent(
                new WechatPaymentServiceComponent(wechatPayGlobalConfiguration, merchantTradeConfigurationRepository));

        // PaymentChannelRegister registers the component first and the trade types second.
        paymentChannelRegister.register(reqVO);
    }

    /**
     * Serializes a SimpleWechatPaymentConfig with placeholders for the merchant's own values.
     */
    protected String buildDemoConfig() {
        // This method is protected, so a subclass can supply a different template; fields that are
        // not set here are serialized as JsonUtils renders unset values.
        SimpleWechatPaymentConfig config = new SimpleWechatPaymentConfig();
        config.setAppId("YOUR_APP_ID");
        config.setMchId("YOUR_MCH_ID");
        config.setKey("YOUR_API_KEY");
        return JsonUtils.obj2Json(config);
    }
}
