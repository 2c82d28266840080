/*
 * Carries zero-based paging input, defaulting to the first page of 20 rows, and list requests
 * inherit it.
 */
package com.ec.primus.component.model.payment.vo;

import lombok.Data;

import org.springframework.data.domain.PageRequest;

/**
 * 分页查询参数, page 从 0 开始
 */
@Data
public class PageReqVO {
    private int page = 0;
    private int size = 20;

    public PageRequest toPageRequest() {
        return new PageRequest(page, size);
    }
}
