/*
 * Registers the Alipay payment channel once at startup by building a single
 * PaymentChannelRegisterVO and passing it to PaymentChannelRegister. The channel identity comes
 * from the AlipayApiConfig constants. One TradeTypeVO is made for every AlipayTradeType constant,
 * and the injected AlipayPaymentServiceComponent is attached as the handler. Every trade type
 * carries the same JSON configuration text from buildDemoConfig.
 */
package com.ec.primus.component.service.payment.service.component.alipay;

import com.ec.primus.commons.utils.JsonUtils;
import com.ec.primus.component.model.payment.vo.ITradeType;
import com.ec.primus.component.model.payment.vo.PaymentChannelRegisterVO;
import com.ec.primus.component.model.payment.vo.PaymentChannelVO;
import com.ec.primus.component.model.payment.vo.TradeTypeVO;
import com.ec.primus.component.service.payment.service.PaymentChannelRegister;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayApiConfig;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayConfiguration;
import com.ec.primus.component.service.payment.service.component.alipay.config.AlipayTradeType;
import com.google.common.collect.Lists;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class AlipayPaymentServiceComponentRegister  {

    @Autowired
    private AlipayPaymentServiceComponent alipayPaymentServiceComponent;

    @Autowired
    private PaymentChannelRegister paymentChannelRegister;

    /**
     * PostConstruct runs this only after both fields are injected, which matters because the
     * component and the register are used here directly.
     */
    @PostConstruct
    public void register() {
        PaymentChannelRegisterVO reqVO = new PaymentChannelRegisterVO();
        //1. 支付渠道定义
        PaymentChannelVO paymentChannel = new PaymentChannelVO(AlipayApiConfig.PAYMENT_COMPONENT_ID,
                AlipayApiConfig.PAYMENT_COMPONENT_NAME,
                AlipayApiConfig.PAYMENT_COMPONENT_DESCRIPTION);

        reqVO.setPaymentChannel(paymentChannel);

        //2. 支付渠道的交易类型定义
        Collection<ITradeType> tradeTypes = Lists.newArrayList();
        for (AlipayTradeType alipayTradeType : AlipayTradeType.values()) {
            // Code and name both take the constant's name, for example "ALIPAY_PC", rather than
            // its numeric value or gateway service name. Each trade type gets its own JSON string,
            // all with identical content.
            ITradeType tradeType = new TradeTypeVO(paymentChannel, alipayTradeType.name(), alipayTradeType.getPaymentScene(),
                    alipayTradeType.name(), alipayTradeType.getDesc(), buildDemoConfig());
            tradeTypes.add(tradeType);
        }

        reqVO.setTradeTypes(tradeTypes);

        //3. 注册支付服务组件
        reqVO.setPaymentServiceComponent(alipayPaymentServiceComponent);

        // The request is handed over only after the channel, trade types and component are all
        // set.
        paymentChannelRegister.register(reqVO);

    }

    /**
     * Serializes a fresh AlipayConfiguration to JSON; the URL and service fields are never set
     * here, and a subclass may override this to return different configuration.
     */
    protected String buildDemoConfig() {
        AlipayConfiguration alipayConfiguration = new AlipayConfiguration();
        alipayConfiguration.setAppId("YOUR_APP_ID");
        alipayConfiguration.setPartner("YOUR_PARTNER_ID");
        alipayConfiguration.setAliPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKLaaUcXzGB2yByaagPqC5uL0bBtBWsZA1dx82l4IzKXp/57LBF09+xM9VqGBZfl/ut07ea/CUgB94qHmo9ezmmYK97P69gOvW6ttGDIxJgR9SEL+ASSgHuWZmKC24QUwUEZAIhN1WIaoXyNRo0C2hq1kak2MZzCvlv4zQCnUGUQctfO1YcRlm5GfmvWvOsfIngvHt3HMv0VsaN05AoHNXgPyO6nW25ErUW8G5YSS6vH8DCguOFJoN9Ik5QASYEtDXpbbtOuO+106UIsxQ6y+OV3rw8YwC8yfe6qtC8/Nigln12D1RfEefvldz5IGkDA4rG7XcvryN+OAOTNi+omawIDAQAB");
        alipayConfiguration.setPrivateKey("YOUR_PRIVATE_KEY");
        alipayConfiguration.setSignType(AlipayApiConfig.SIGN_TYPE);
        return JsonUtils.obj2Json(alipayConfiguration);
    }


}
