/*
 * Maps a stored merchant trade configuration to a fresh TradeTypeConfigurationVO by copying each
 * readable source property onto a writable target property with the same name and an assignable
 * type. Properties without a counterpart are skipped, so the VO keeps its default values for them.
 */
package com.ec.primus.component.service.payment.transfer;

import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationVO;
import com.ec.primus.component.service.payment.dao.po.MerchantTradeConfiguration;

import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.BeanUtils;

public class MerchantTradeConfigurationToTradeTypeConfigurationVO implements Function<MerchantTradeConfiguration,
        TradeTypeConfigurationVO> {
    @Nonnull
    @Override
    public TradeTypeConfigurationVO apply(MerchantTradeConfiguration merchantTradeConfiguration) {
        TradeTypeConfigurationVO tradeTypeConfigurationVO = new TradeTypeConfigurationVO();
        BeanUtils.copyProperties(merchantTradeConfiguration, tradeTypeConfigurationVO);
        return tradeTypeConfigurationVO;
    }
}
