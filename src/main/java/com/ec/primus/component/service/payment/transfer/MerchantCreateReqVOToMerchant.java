/*
 * Converts a merchant creation request into a new Merchant by copying same-named properties with
 * Spring's BeanUtils; target properties with no match keep their defaults, and a null request
 * makes copyProperties throw.
 */
package com.ec.primus.component.service.payment.transfer;

import com.ec.primus.component.model.payment.vo.merchant.MerchantCreateReqVO;
import com.ec.primus.component.service.payment.dao.po.Merchant;

import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.BeanUtils;

public class MerchantCreateReqVOToMerchant implements Function<MerchantCreateReqVO, Merchant> {
    @Nonnull
    @Override
    public Merchant apply(MerchantCreateReqVO merchantCreateReqVO) {
        Merchant merchant = new Merchant();
        BeanUtils.copyProperties(merchantCreateReqVO, merchant);
        return merchant;
    }
}
