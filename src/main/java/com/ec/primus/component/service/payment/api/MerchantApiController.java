/*
 * Exposes merchant management as POST endpoints under soa/merchantApi; each handler binds the JSON
 * request body, hands it to the injected MerchantService and returns the service's result as the
 * response. The controller keeps no state beyond that one service reference, so the endpoints can
 * be called in any order. It performs no checks of its own, so any validation or not-found
 * handling rests with the service.
 */
package com.ec.primus.component.service.payment.api;

import com.ec.primus.commons.vo.PageResultVO;
import com.ec.primus.component.model.base.exception.annotation.BizExceptionResponse;
import com.ec.primus.component.model.payment.enums.MerchantExceptionEnum;
import com.ec.primus.component.model.payment.enums.PaymentExceptionEnum;
import com.ec.primus.component.model.payment.vo.merchant.MerchantCreateReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantDisableReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantFindAllReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantGetReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantUpdateReqVO;
import com.ec.primus.component.model.payment.vo.merchant.MerchantVO;
import com.ec.primus.component.service.payment.service.MerchantService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商户 API 接口
 *
 */
@Api(tags = "商户接口")
@RestController
@RequestMapping("soa/merchantApi")
public class MerchantApiController implements IMerchantApi {

    private static final Logger log = LoggerFactory.getLogger(MerchantApiController.class);
    /**
     * Set once by the constructor and shared by every request thread; being final, it cannot be
     * replaced after construction.
     */
    private final MerchantService merchantService;

    /**
     * Spring supplies the service through constructor injection, so a controller instance never
     * exists without one.
     */
    @Autowired
    public MerchantApiController(final MerchantService merchantService) {
        this.merchantService = merchantService;
    }

    @Override
    @ApiOperation(value = "创建商户", notes = "@developer 张三<br/>创建商户")
    @BizExceptionResponse(PaymentExceptionEnum.class)
    @PostMapping("create")
    public MerchantVO create(@RequestBody MerchantCreateReqVO reqVO) {
        return merchantService.create(reqVO);
    }

    @Override
    @ApiOperation(value = "获取商户", notes = "@developer 张三<br/>获取商户")
    @BizExceptionResponse({PaymentExceptionEnum.class, MerchantExceptionEnum.class})
    @PostMapping("get")
    public MerchantVO get(@RequestBody MerchantGetReqVO reqVO) {
        // Only the id is taken from the request body; any other fields of MerchantGetReqVO are
        // ignored by this endpoint.
        return merchantService.get(reqVO.getId());
    }

    @Override
    @ApiOperation(value = "分页获取所有商户", notes = "@developer 张三<br/>分页获取所有商户", response = MerchantVO.class, responseContainer = "SpringPageVO")
    @BizExceptionResponse(PaymentExceptionEnum.class)
    @PostMapping("findAll")
    public PageResultVO<MerchantVO> findAll(@RequestBody MerchantFindAllReqVO reqVO) {
        // The paging parameters travel inside the request VO, and the service builds the
        // PageResultVO that is returned as is.
        return merchantService.findAll(reqVO);
    }

    @Override
    @ApiOperation(value = "更新商户", notes = "@developer 张三<br/>更新商户")
    @BizExceptionResponse({PaymentExceptionEnum.class, MerchantExceptionEnum.class})
    @PostMapping("update")
    public MerchantVO update(@RequestBody MerchantUpdateReqVO reqVO) {
        // The whole update VO is forwarded, so the service decides which merchant fields actually
        // change.
        return merchantService.update(reqVO);
    }

    @Override
    @ApiOperation(value = "禁用商户", notes = "@developer 张三<br/>禁用商户")
    @BizExceptionResponse({PaymentExceptionEnum.class, MerchantExceptionEnum.class})
    @PostMapping("disable")
    public void disable(@RequestBody MerchantDisableReqVO reqVO) {
        // Nothing is returned, so a normal return yields an empty response body, and a failure can
        // only surface as an exception from the service.
        merchantService.disable(reqVO);
    }
}
