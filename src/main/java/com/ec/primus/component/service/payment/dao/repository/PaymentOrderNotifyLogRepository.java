package com.ec.primus.component.service.payment.dao.repository;

import com.ec.primus.component.service.payment.dao.po.PaymentOrderNotifyLog;
import com.ec.primus.jpa.repository.CommonJpaRepository;

/**
 * 第三方通知记录持久层
 */
public interface PaymentOrderNotifyLogRepository extends CommonJpaRepository<PaymentOrderNotifyLog, String> {
}
