/*
 * Manages merchant records that are soft-deleted through a deleteFlag column. create validates the
 * request, maps it to a Merchant, gives it a new string id and saves it. get, update and disable
 * all go through findOne, which returns only rows whose deleteFlag is false, and findAll pages
 * over those same rows. Every result is turned into a MerchantVO by copying same-named properties.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.commons.utils.AssertUtils;
import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.payment.enums.MerchantExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.vo.merchant.MerchantCreateReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantDisableReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantFindAllReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantUpdateReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantVO;
import com.ec.primus.component.service.base.service.AbstractComponentService;
import com.ec.primus.component.service.payment.dao.po.Merchant;
import com.ec.primus.component.service.payment.dao.repository.MerchantRepository;
import com.ec.primus.component.service.payment.transfer.MerchantCreateReqVOToMerchant;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MerchantService extends AbstractComponentService {

    private final MerchantRepository repository;

    @Autowired
    public MerchantService(MerchantRepository repository) {
        this.repository = repository;
    }

    public MerchantVO create(MerchantCreateReqVO reqVO) {
        // A null request, or a name that is null, empty or whitespace only, fails with
        // ILLEGAL_PARAMETER before any mapping or id generation happens.
        AssertUtils.notNull(reqVO, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVO is null.");
        AssertUtils.hasText(reqVO.getName(), PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVO.name is blank.");
        Merchant merchant = new MerchantCreateReqVOToMerchant().apply(reqVO);
        // The id is set after mapping, so any id the mapper produced is replaced by one from the
        // base class's nextStringId.
        merchant.setId(nextStringId());
        return toVO(repository.save(merchant));
    }

    public MerchantVO get(String id) {
        return toVO(findOne(id));
    }

    /**
     * 分页查询未禁用的商户（按id降序）
     */
    public PageResultVO<MerchantVO> findAll(MerchantFindAllReqVO reqVO) {
        PageRequest pageRequest = reqVO.toPageRequest();
        // Only page number and size are kept from the request, and any sort it carried is replaced
        // by id descending; for example, page 0 with size 10 returns the first ten non-deleted
        // merchants in that order.
        PageRequest sortablePageRequest = new PageRequest(pageRequest.getPageNumber(), pageRequest.getPageSize(),
                new Sort(new Sort.Order(Sort.Direction.DESC, "id")));
        // The specification keeps rows whose deleteFlag is false, and each page element is
        // converted with toVO.
        return PageResultVO.ofPages(repository.findAll(
                (root, query, criteriaBuilder) -> criteriaBuilder.isFalse(root.get("deleteFlag")), sortablePageRequest),
                this::toVO);
    }

    public MerchantVO update(MerchantUpdateReqVO reqVO) {
        // Loading through findOne first means an unknown or disabled id fails with
        // MERCHANT_NOT_FOUND instead of saving a new row.
        Merchant merchant = findOne(reqVO.getId());
        // Every property readable on reqVO and writable on Merchant under the same name is copied
        // onto the loaded entity, null values included.
        BeanUtils.copyProperties(reqVO, merchant);
        return toVO(repository.save(merchant));
    }

    @Transactional(rollbackFor = Exception.class)
    public void disable(MerchantDisableReqVO reqVO) {
        // findOne runs first, so an id that is unknown or already disabled throws
        // MERCHANT_NOT_FOUND before repository.disable runs; any exception rolls the transaction
        // back.
        repository.disable(findOne(reqVO.getId()).getId());
    }

    /**
     * 查找未禁用的商户, 不存在或已禁用时抛出 MERCHANT_NOT_FOUND
     */
    public Merchant findOne(String id) {
        // A null id fails as ILLEGAL_PARAMETER, while a missing or soft-deleted row fails as
        // MERCHANT_NOT_FOUND with the id in the message.
        AssertUtils.notNull(id, PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument id is null.");
        Merchant merchant = repository.findByIdAndDeleteFlag(id, false);
        AssertUtils.notNull(merchant, MerchantExceptionEnum.MERCHANT_NOT_FOUND,
                String.format("Merchant not found by id:[%s]", id));
        return merchant;
    }

    private MerchantVO toVO(Merchant merchant) {
        MerchantVO merchantVO = new MerchantVO();
        // Only properties with matching names and compatible types are copied; Merchant fields
        // that have no counterpart in MerchantVO stay out of the result.
        BeanUtils.copyProperties(merchant, merchantVO);
        return merchantVO;
    }
}
