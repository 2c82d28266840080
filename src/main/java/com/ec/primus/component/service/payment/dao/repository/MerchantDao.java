/*
 * Empty interface that MerchantRepository extends and MerchantRepositoryImpl implements.
 */
package com.ec.primus.component.service.payment.dao.repository;

public interface MerchantDao {
}
