// Stand-in for the maker's framework (not part of this component): a Specification built from a query VO.
package com.ec.primus.jpa.specification;

import org.springframework.data.jpa.domain.Specification;

public abstract class CustomSpecification<Q, T> implements Specification<T> {

    protected final Q queryVo;

    public CustomSpecification(Q queryVo) {
        this.queryVo = queryVo;
    }
}
