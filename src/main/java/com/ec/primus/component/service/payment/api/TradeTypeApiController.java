/*
 * Exposes trade-type operations as HTTP POST endpoints under soa/tradeTypeApi. Each handler passes
 * its request straight to TradeTypeService and returns that service's result as the response body.
 * The controller holds no state besides the injected service, and adds no validation,
 * transformation or error handling of its own, so any exception from the service leaves the
 * handler unchanged. Every endpoint except the first takes a JSON body bound to a request VO. The
 * Swagger annotations only document the operations, and each @BizExceptionResponse names the
 * exception enums listed for that endpoint.
 */
package com.ec.primus.component.service.payment.api;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.base.exception.BizBusinessException;
import com.ec.primus.component.model.base.exception.annotation.BizExceptionResponse;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.enums.TradeTypeExceptionEnum;
import com.ec.primus.component.model.payment.vo.ITradeType;
import com.ec.primus.component.model.payment.vo.TradeTypeVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllByMerchantReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationFindAllReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationGetReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationUpdateReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeConfigurationVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeEnableListReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeUserAccountInfoQueryReqVO;
import com.ec.primus.component.model.payment.vo.tradetype.TradeTypeUserAccountInfoQueryRespVO;
import com.ec.primus.component.service.payment.service.TradeTypeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 交易类型接口
 */
@Api(tags = "交易类型接口")
@RestController
@RequestMapping("soa/tradeTypeApi")
public class TradeTypeApiController implements ITradeTypeApi {
    private static final Logger log = LoggerFactory.getLogger(TradeTypeApiController.class);

    /**
     * Single collaborator, set once through constructor injection; every handler delegates to it.
     */
    private final TradeTypeService tradeTypeService;

    /**
     * Constructor injection lets Spring supply the service and keeps the field final, so the
     * controller can also be built directly with any TradeTypeService.
     */
    @Autowired
    public TradeTypeApiController(TradeTypeService tradeTypeService) {
        this.tradeTypeService = tradeTypeService;
    }

    /**
     * Mapped to listSupportedITradeTypes, a path that differs from the method name; it takes no
     * request body and returns whatever collection the service builds.
     */
    @Override
    @ApiOperation(value = "获取所有可用的交易类型",
            notes = "@developer 王小明<br/>获取所有可用的交易类型",
            response = TradeTypeVO.class,
            responseContainer = "List")
    @BizExceptionResponse({PaymentExceptionEnum.class})
    @PostMapping("listSupportedITradeTypes")
    public Collection<ITradeType> listSupportedTradeTypes() {
        return this.tradeTypeService.listSupportedTradeTypes();
    }

    /**
     * The request VO is deserialized from the JSON body and passed unchanged to the service, which
     * decides which trade types count as enabled.
     */
    @Override
    @ApiOperation(value = "获取所有可用并配置的交易类型",
            notes = "@developer 陈晓<br/>获取所有可用并配置的交易类型",
            response = TradeTypeVO.class,
            responseContainer = "List")
    @BizExceptionResponse({PaymentExceptionEnum.class})
    @PostMapping("listSupportedAndEnableITradeTypes")
    public Collection<ITradeType> listSupportedAndEnableITradeTypes(@RequestBody TradeTypeEnableListReqVO reqVO) {
        return this.tradeTypeService.listSupportedAndEnableITradeTypes(reqVO);
    }

    /**
     * Returns the configuration object the service produces after the update; this handler
     * performs no checks before delegating.
     */
    @ApiOperation(value = "更新商户交易配置文件",
            notes = "@developer 王小明<br/>更新商户交易配置文件")
    @BizExceptionResponse({PaymentExceptionEnum.class})
    @PostMapping("updateMerchantTradeTypeConfiguration")
    @Override
    public TradeTypeConfigurationVO updateMerchantTradeTypeConfiguration(@RequestBody TradeTypeConfigurationUpdateReqVO reqVO) {
        return this.tradeTypeService.updateMerchantTradeTypeConfiguration(reqVO);
    }

    /**
     * Unlike most handlers here, this one declares BizBusinessException and also lists
     * TradeTypeExceptionEnum; the exception is not caught, so it propagates out of the handler.
     */
    @ApiOperation(value = "获取商户交易配置文件",
            notes = "@developer 王小明<br/>获取商户交易配置文件")
    @BizExceptionResponse({PaymentExceptionEnum.class, TradeTypeExceptionEnum.class})
    @PostMapping("getTradeTypeConfiguration")
    @Override
    public TradeTypeConfigurationVO getTradeTypeConfiguration(@RequestBody TradeTypeConfigurationGetReqVO reqVO) throws BizBusinessException {
        return this.tradeTypeService.getTradeTypeConfiguration(reqVO);
    }

    @ApiOperation(value = "获取商户所有交易配置文件",
            notes = "@developer 王小明<br/>获取商户所有交易配置文件",
            response = TradeTypeConfigurationVO.class,
            responseContainer = "List")
    @BizExceptionResponse({PaymentExceptionEnum.class})
    @PostMapping("findAllTradeTypeConfigurationsByMerchantId")
    @Override
    public List<TradeTypeConfigurationVO> findAllTradeTypeConfigurationsByMerchantId(@RequestBody TradeTypeConfigurationFindAllByMerchantReqVO reqVO) {
        return this.tradeTypeService.findAllTradeTypeConfigurationsByMerchantId(reqVO);
    }

    /**
     * Returns the service's PageResultVO as is; the Swagger container name only documents the page
     * shape and does not affect the actual return type.
     */
    @ApiOperation(value = "获取所有的交易配置文件",
            notes = "@developer 王小明<br/>获取所有的交易配置文件",
            response = TradeTypeConfigurationVO.class,
            responseContainer = "SpringPageVO")
    @BizExceptionResponse({PaymentExceptionEnum.class})
    @PostMapping("findAllTradeTypeConfigurations")
    @Override
    public PageResultVO<TradeTypeConfigurationVO> findAllTradeTypeConfigurations(@RequestBody TradeTypeConfigurationFindAllReqVO reqVO) {
        return this.tradeTypeService.findAllTradeTypeConfigurations(reqVO);
    }

    /**
     * Lists TradeTypeExceptionEnum alongside PaymentExceptionEnum to document its errors, while
     * the account query itself is done entirely by the service.
     */
    @ApiOperation(value = "查询当前支付渠道用户账户情况",
            notes = "@developer 王小明<br/>查询当前支付渠道用户账户情况")
    @BizExceptionResponse({PaymentExceptionEnum.class, TradeTypeExceptionEnum.class})
    @PostMapping("tradeTypeUserAccountInfoQuery")
    @Override
    public TradeTypeUserAccountInfoQueryRespVO tradeTypeUserAccountInfoQuery(@RequestBody TradeTypeUserAccountInfoQueryReqVO reqVO) {
        return this.tradeTypeService.tradeTypeUserAccountInfoQuery(reqVO);
    }


}
