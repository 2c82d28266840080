/*
 * Derives the list of supported payment channels from the registered trade types, because each
 * trade type carries the channel it belongs to.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.component.model.payment.vo.IPaymentChannel;
import com.ec.primus.component.model.payment.vo.ITradeType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentChannelService {

    private final TradeTypeService tradeTypeService;

    @Autowired
    public PaymentChannelService(TradeTypeService tradeTypeService) {
        this.tradeTypeService = tradeTypeService;
    }

    /**
     * 已注册的支付渠道: 每个渠道都随其交易类型注册, 按渠道标识去重
     */
    public Collection<IPaymentChannel> listSupportedPaymentChannels() {
        // Duplicate identities keep the first channel seen, and LinkedHashMap keeps trade-type
        // order; for example, APP, NATIVE and MWEB trade types that all carry the WechatPay
        // channel yield a single entry. The values view of that map is returned.
        return tradeTypeService.listSupportedTradeTypes().stream()
                .map(ITradeType::getPaymentChannel)
                .collect(Collectors.toMap(IPaymentChannel::getIdentity, channel -> channel, (first, second) -> first,
                        LinkedHashMap::new))
                .values();
    }
}
