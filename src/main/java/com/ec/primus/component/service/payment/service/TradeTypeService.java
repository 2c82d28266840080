/*
 * Keeps a process-wide registry of trade types grouped by payment channel, and manages
 * per-merchant trade configurations stored through the repository. Trade types enter the registry
 * only through register, which is package-private; the listing methods read that static map, and
 * listSupportedAndEnableITradeTypes intersects it with a merchant's stored configurations. The
 * update, get and find methods save or load MerchantTradeConfiguration records and turn them into
 * TradeTypeConfigurationVO with a new converter on each call.
 * findTradeTypeConfigurationByMerchantAndTradeType gives package callers the raw configuration
 * JSON and throws when none is stored.
 */
package com.ec.primus.component.service.payment.service;

import com.ec.primus.commons.utils.AssertUtils;
import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.base.exception.BizBusinessException;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.enums.TradeTypeExceptionEnum;
import com.ec.primus.component.model.payment.vo.ITradeType;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllByMerchantReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationGetReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationUpdateReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeEnableListReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeUserAccountInfoQueryReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeUserAccountInfoQueryRespVO;
import com.ec.primus.component.service.base.service.AbstractComponentService;
import com.ec.primus.component.service.payment.dao.po.Merchant;
import com.ec.primus.component.service.payment.dao.po.MerchantTradeConfiguration;
import com.ec.primus.component.service.payment.dao.repository.MerchantTradeConfigurationRepository;
import com.ec.primus.component.service.payment.dao.specification.TradeTypeConfigurationFindAllReqVOToSpecification;
import com.ec.primus.component.service.payment.transfer.MerchantTradeConfigurationToTradeTypeConfigurationVO;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * The trade type registry is a static map, so every instance of this service reads and writes the
 * same entries.
 */
@Service
public class TradeTypeService extends AbstractComponentService {


    /**
     * paymentChannel identity => {tradeType identity => ITradeType}
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, ITradeType>> SUPPORTED_TRADE_TYPES = new ConcurrentHashMap<>();

    private final MerchantTradeConfigurationRepository merchantTradeConfigurationRepository;

    private final MerchantService merchantService;

    @Autowired
    public TradeTypeService(MerchantTradeConfigurationRepository merchantTradeConfigurationRepository,
                            MerchantService merchantService) {
        this.merchantTradeConfigurationRepository = merchantTradeConfigurationRepository;
        this.merchantService = merchantService;
    }

    /**
     * Rejects an empty collection, then adds each trade type under its channel while holding the
     * map's lock, so two register calls never interleave; the read methods take no lock.
     */
    void register(Collection<ITradeType> iTradeTypes) {
        AssertUtils.notEmpty(iTradeTypes, PaymentExceptionEnum.ILLEGAL_PARAMETER,
                "Illegal TradeTypes, TradeTypes can not be empty.");
        synchronized (SUPPORTED_TRADE_TYPES) {
            for (ITradeType iTradeType : iTradeTypes) {
                // The first trade type seen for a channel creates that channel's inner map.
                ConcurrentHashMap<String, ITradeType> tradeTypesMapOfChannel = SUPPORTED_TRADE_TYPES
                        .computeIfAbsent(iTradeType.getPaymentChannel().getIdentity(),
                                k -> new ConcurrentHashMap<>(1));
                // A later type with the same channel and identity replaces the earlier one.
                tradeTypesMapOfChannel.put(iTradeType.getIdentity(), iTradeType);
            }

        }
    }

    public void setup() {
    }


    /**
     * Loads the merchant's configurations with the requested status that are not deleted; if there
     * are none, the result is an empty list.
     */
    public Collection<ITradeType> listSupportedAndEnableITradeTypes(TradeTypeEnableListReqVO reqVO) {
        Collection<ConcurrentHashMap<String, ITradeType>> values = SUPPORTED_TRADE_TYPES.values();
        ArrayList<ITradeType> supportedTradeTypes = Lists.newArrayList();
        List<MerchantTradeConfiguration> merchantTradeConfigurations = this.merchantTradeConfigurationRepository.findByMchIdAndStatusAndDeleteFlag(
                reqVO.getMchId(), reqVO.getStatus(), Boolean.FALSE);
        if (CollectionUtils.isNotEmpty(merchantTradeConfigurations)) {
            // Keyed by trade type; when two configurations share a trade type, the first one kept
            // wins.
            Map<String, MerchantTradeConfiguration> tradeConfigurationMap = merchantTradeConfigurations.stream()
                    .collect(Collectors.toMap(MerchantTradeConfiguration::getTradeType, t -> t, (key1, key2) -> key1));
            for (ConcurrentHashMap<String, ITradeType> value : values) {
                value.values().forEach(iTradeType -> {
                    // Matching uses only the trade type identity and not the channel, so if
                    // identity "X" is registered under two channels and the merchant has a
                    // configuration for "X", both registered types are returned.
                    if (tradeConfigurationMap.get(iTradeType.getIdentity()) != null) {
                        supportedTradeTypes.add(iTradeType);
                    }
                });

            }

        }


        return supportedTradeTypes;
    }

    /**
     * Flattens every channel's trade types into a new list; the order follows the maps' iteration
     * order.
     */
    public Collection<ITradeType> listSupportedTradeTypes() {
        Collection<ConcurrentHashMap<String, ITradeType>> values = SUPPORTED_TRADE_TYPES.values();
        ArrayList<ITradeType> supportedTradeTypes = Lists.newArrayList();
        for (ConcurrentHashMap<String, ITradeType> value : values) {
            supportedTradeTypes.addAll(value.values());
        }
        return supportedTradeTypes;
    }

    /**
     * 更新/创建一个新的商户配置
     */
    public TradeTypeConfigurationVO updateMerchantTradeTypeConfiguration(TradeTypeConfigurationUpdateReqVO reqVO) {
        // Merchant id, payment channel and trade type together locate the record, so all three are
        // required.
        AssertUtils.notNull(reqVO.getMchId(), PaymentExceptionEnum.ILLEGAL_PARAMETER,
                "Argument reqVO.mchId is null.");
        AssertUtils.notNull(reqVO.getPaymentChannel(), PaymentExceptionEnum.ILLEGAL_PARAMETER,
                "Argument reqVO.paymentChannel is null.");
        AssertUtils.notNull(reqVO.getTradeType(), PaymentExceptionEnum.ILLEGAL_PARAMETER,
                "Argument reqVO.tradeType is null.");

        // This lookup does not filter on the delete flag, so a record marked deleted is found and
        // updated rather than recreated.
        MerchantTradeConfiguration merchantTradeConfiguration = this.merchantTradeConfigurationRepository
                .findByMchIdAndPaymentChannelAndTradeType(reqVO.getMchId(), reqVO.getPaymentChannel(),
                        reqVO.getTradeType());
        if (merchantTradeConfiguration == null) {
            // A new record takes its merchant id from the loaded Merchant, not straight from the
            // request.
            Merchant merchant = this.merchantService.findOne(reqVO.getMchId());
            merchantTradeConfiguration = new MerchantTradeConfiguration();
            merchantTradeConfiguration.setMchId(merchant.getId());
            // New records get their id from nextId, inherited from AbstractComponentService.
            merchantTradeConfiguration.setId(nextId().toString());
        }
        // Request properties whose names match the entity's are copied over it, so the request
        // decides the stored values for both new and existing records.
        BeanUtils.copyProperties(reqVO, merchantTradeConfiguration);
        MerchantTradeConfiguration savedMerchantTradeTypeConfiguration = this.merchantTradeConfigurationRepository
                .save(merchantTradeConfiguration);
        return new MerchantTradeConfigurationToTradeTypeConfigurationVO().apply(savedMerchantTradeTypeConfiguration);
    }

    /**
     * 查询单个MerchantTradeTypeConfig
     */
    public TradeTypeConfigurationVO getTradeTypeConfiguration(TradeTypeConfigurationGetReqVO reqVO)
            throws BizBusinessException {
        // Only records not marked deleted are returned; a missing or deleted id ends in
        // MERCHANT_TRADE_CONFIGURATION_NOT_FOUND.
        AssertUtils.notNull(reqVO.getId(), PaymentExceptionEnum.ILLEGAL_PARAMETER, "Argument reqVO.id is null.");
        MerchantTradeConfiguration existMerchantTradeConfiguration = this.merchantTradeConfigurationRepository
                .findByIdAndDeleteFlag(reqVO.getId(), Boolean.FALSE);
        if (existMerchantTradeConfiguration == null) {
            throw new BizBusinessException(TradeTypeExceptionEnum.MERCHANT_TRADE_CONFIGURATION_NOT_FOUND);
        }
        return new MerchantTradeConfigurationToTradeTypeConfigurationVO().apply(existMerchantTradeConfiguration);
    }

    public List<TradeTypeConfigurationVO> findAllTradeTypeConfigurationsByMerchantId(
            TradeTypeConfigurationFindAllByMerchantReqVO reqVO) {
        AssertUtils.notNull(reqVO.getMchId(), PaymentExceptionEnum.ILLEGAL_PARAMETER,
                "Argument reqVO.mchId is null.");
        List<MerchantTradeConfiguration> merchantTradeConfigurationByMerchant = this.merchantTradeConfigurationRepository
                .findByMchIdAndDeleteFlag(reqVO.getMchId(), Boolean.FALSE);
        // Sorts the loaded list in place by payment channel, then by trade type, with nulls last.
        // For example (B,a), (null,a), (A,z), (A,b) becomes (A,b), (A,z), (B,a), (null,a).
        merchantTradeConfigurationByMerchant
                .sort((o1, o2) -> ComparisonChain.start()
                        .compare(o1.getPaymentChannel(), o2.getPaymentChannel(),
                                Ordering.natural().nullsLast())
                        .compare(o1.getTradeType(), o2.getTradeType(), Ordering.natural().nullsLast()).result());
        return merchantTradeConfigurationByMerchant.stream()
                .map(new MerchantTradeConfigurationToTradeTypeConfigurationVO()).collect(Collectors.toList());
    }

    /**
     * 查询MerchantTradeTypeConfig，带分页（默认排序id，降序）
     */
    public PageResultVO<TradeTypeConfigurationVO> findAllTradeTypeConfigurations(
            TradeTypeConfigurationFindAllReqVO reqVO) {

        // Only the page number and size are taken from the request; any sort it carries is
        // replaced by id descending.
        PageRequest pageRequest = reqVO.toPageRequest();

        // Page sort
        PageRequest sortablePageRequest = new PageRequest(pageRequest.getPageNumber(), pageRequest.getPageSize(),
                new Sort(new Sort.Order(Sort.Direction.DESC, "id")));

        // The specification built from reqVO supplies the filters, and the page is converted
        // element by element into the result.
        Page<MerchantTradeConfiguration> merchantPage = this.merchantTradeConfigurationRepository
                .findAll(new TradeTypeConfigurationFindAllReqVOToSpecification(reqVO), sortablePageRequest);
        return PageResultVO.ofPages(merchantPage, new MerchantTradeConfigurationToTradeTypeConfigurationVO());
    }

    public TradeTypeUserAccountInfoQueryRespVO tradeTypeUserAccountInfoQuery(
            TradeTypeUserAccountInfoQueryReqVO reqVO) {
        // TODO 查询用户ledger信息 待实现

        return null;
    }

    /**
     * Package-private lookup of the stored configuration JSON. It does not check the delete flag.
     * A missing record, or JSON that is null, empty or only whitespace, ends in ILLEGAL_PARAMETER.
     */
    String findTradeTypeConfigurationByMerchantAndTradeType(String mchId, String paymentChannel,
                                                            String tradeType) throws BizBusinessException {
        MerchantTradeConfiguration merchantTradeConfiguration = this.merchantTradeConfigurationRepository
                .findByMchIdAndPaymentChannelAndTradeType(mchId, paymentChannel, tradeType);
        if (merchantTradeConfiguration != null
                && !StringUtils.isBlank(merchantTradeConfiguration.getConfigurationJson())) {
            return merchantTradeConfiguration.getConfigurationJson();
        }
        throw new BizBusinessException(PaymentExceptionEnum.ILLEGAL_PARAMETER, "商户交易配置为空，请先配置");
    }
}
