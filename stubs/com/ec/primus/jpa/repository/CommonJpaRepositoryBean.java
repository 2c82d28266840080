// Stand-in for the maker's framework (not part of this component): the base of the repositories' Impl fragments.
package com.ec.primus.jpa.repository;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

public class CommonJpaRepositoryBean<T, ID extends Serializable> extends SimpleJpaRepository<T, ID>
        implements CommonJpaRepository<T, ID> {

    public CommonJpaRepositoryBean(Class<T> domainClass, EntityManager entityManager) {
        super(domainClass, entityManager);
    }
}
